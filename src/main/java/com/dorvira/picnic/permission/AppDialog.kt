/*
 * Defines a fixed set of app dialogs as enum constants, each supplying its message, button texts,
 * button colors and a DismissMode, and shows them all through one shared AlertDialog path. A
 * caller uses show() or popUp(), which builds the message text (buildMessage by default, or a
 * constant's own popUp override) and passes it to showDialog. showDialog opens a constant only
 * while that constant's own showing flag is false, keeps the live AlertDialog in dialog, and its
 * dismiss listener clears both again. The DialogManager companion closes every constant's dialog
 * on pause and clears every flag on release.
 */
package com.dorvira.picnic.permission

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import com.dorvira.picnic.util.PermissionMessages as PermissionUtil
import com.dorvira.picnic.util.UIStringUtil
import com.tianmei.xj.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * popUp()와 dismiss()를 통해 하나씩만 출력되도록 관리하는 AlertDialog 열거형입니다. <br>
 * Boolean AtomicLock 한개로 입장처리합니다.
 */
enum class AppDialog(private val dismissMode: DismissMode) {
    RATIONAL_GPS_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.permission_rational_gps
        override val positiveRes: Int
            get() = R.string.positive
        override val negativeRes: Int
            get() = R.string.negative

        override fun popUp(context: Context,
                           onPositive: () -> Unit,
                           onNegative: () -> Unit,
                           messageHeader: List<String>) {
            // This override skips buildMessage, so the messageHeader list has no effect here. If
            // app_name is A, permission_optional is B and the message is C, the text becomes "[A
            // B]", a new line, then C. Its own listener classes still route a back-key cancel to
            // onNegative through CancelClickListener.
            showDialog(context,
                    String.format("[%s %s]\n%s",
                            context.getString(R.string.app_name),
                            context.getString(R.string.permission_optional),
                            context.getString(messageRes)),
                    positiveListener = RationalPositiveClick(onPositive),
                    negativeListener = RationalNegativeClick(onNegative))
        }
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    /**
     * Among all constants, only this one overrides buildMessage, so only it makes use of the
     * header list passed to popUp or show; every other constant ignores that list.
     */
    DENIAL_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.permission_deny_desc
        override val positiveRes: Int
            get() = R.string.setting
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT

        override fun buildMessage(context: Context, headers: List<String>): CharSequence {
            // The text built from the header list is wrapped in <b>, then a space and the
            // description string follow, and the whole string is parsed as HTML into the dialog
            // message.
            return UIStringUtil.fromHtml("<b>${PermissionUtil.buildPermissionMessage(headers)}</b> ${context.getString(messageRes)}")
        }
    },
    DENIAL_GPS_PERMISSION(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.permission_deny_gps_desc
        override val positiveRes: Int
            get() = R.string.setting
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    /**
     * ONLY_BUTTONS means the back key does nothing here, so the user has to choose one of the two
     * buttons to close it.
     */
    DENIAL_LOCATION_SERVICE(DismissMode.ONLY_BUTTONS) {
        override val messageRes: Int
            get() = R.string.permission_deny_system_gps_desc
        override val positiveRes: Int
            get() = R.string.setting
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    ERROR_CAMERA(DismissMode.ONLY_BUTTONS) {
        override val messageRes: Int
            get() = R.string.error_camera_open
        override val positiveRes: Int
            get() = R.string.positive
        // -1 makes showDialog's default negativeText null, so this dialog gets only the positive
        // button. Together with ONLY_BUTTONS, that button is the only way to close it.
        override val negativeRes: Int
            get() = -1
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    /**
     * 삭제 전 확인 팝업: 삭제 버튼은 빨간 색, 취소 버튼은 파란 색입니다.
     */
    DELETE_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.dialog_delete_msg
        override val positiveRes: Int
            get() = R.string.delete
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.RED
        override val negativeColor: ButtonColor
            get() = ButtonColor.BLUE
    },
    EXIT_EDIT_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.photo_edit_exit
        override val positiveRes: Int
            get() = R.string.exit
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    SHARE_EDIT_PHOTO(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.photo_edit_share
        override val positiveRes: Int
            get() = R.string.save
        override val negativeRes: Int
            get() = R.string.negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    VIRAL_REVIEW_PICNIC(DismissMode.BACK_KEY) {
        override val messageRes: Int
            get() = R.string.viral_review
        override val positiveRes: Int
            get() = R.string.viral_positive
        override val negativeRes: Int
            get() = R.string.viral_negative
        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT
    },
    USER_SURVEY_01(DismissMode.ONLY_BUTTONS) {
        override val messageRes: Int
            get() = R.string.survey_content_01
        override val positiveRes: Int
            get() = R.string.survey_positive_01
        override val negativeRes: Int
            get() = R.string.survey_negative_01

        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT

        override fun popUp(context: Context,
                           onPositive: () -> Unit,
                           onNegative: () -> Unit,
                           messageHeader: List<String>) {
            val title = "<b>${context.getString(R.string.survey_title_01)}</b><br/>"
            // Newlines in the content become <br/> so the resource's line breaks survive once the
            // text is parsed as HTML; for example "a\nb" becomes "a<br/>b". The title is bold and
            // ends with its own break, so the content always starts on a new line.
            val content = context.getString(messageRes).replace("\n", "<br/>")
            val msg = UIStringUtil.fromHtml("$title$content")
            showDialog(context, msg, positiveListener = Survey01PositiveClick(onPositive), negativeListener = Survey01NegativeClick(onNegative))
        }
    },
    /**
     * Same layout as USER_SURVEY_01, with the _02 title and content and its own listener classes.
     */
    USER_SURVEY_02(DismissMode.ONLY_BUTTONS) {
        override val messageRes: Int
            get() = R.string.survey_content_02
        override val positiveRes: Int
            get() = R.string.survey_positive_02
        override val negativeRes: Int
            get() = R.string.survey_negative_02

        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT

        override fun popUp(context: Context,
                           onPositive: () -> Unit,
                           onNegative: () -> Unit,
                           messageHeader: List<String>) {
            val title = "<b>${context.getString(R.string.survey_title_02)}</b><br/>"
            val content = context.getString(messageRes).replace("\n", "<br/>")
            val msg = UIStringUtil.fromHtml("$title$content")
            showDialog(context, msg, positiveListener = Survey02PositiveClick(onPositive), negativeListener = Survey02NegativeClick(onNegative))
        }
    },
    /**
     * Same layout as USER_SURVEY_01, with the _03 title and content and its own listener classes.
     */
    USER_SURVEY_03(DismissMode.ONLY_BUTTONS) {
        override val messageRes: Int
            get() = R.string.survey_content_03
        override val positiveRes: Int
            get() = R.string.survey_positive_03
        override val negativeRes: Int
            get() = R.string.survey_negative_03

        override val positiveColor: ButtonColor
            get() = ButtonColor.DEFAULT
        override val negativeColor: ButtonColor
            get() = ButtonColor.DEFAULT

        override fun popUp(context: Context,
                           onPositive: () -> Unit,
                           onNegative: () -> Unit,
                           messageHeader: List<String>) {
            val title = "<b>${context.getString(R.string.survey_title_03)}</b><br/>"
            val content = context.getString(messageRes).replace("\n", "<br/>")
            val msg = UIStringUtil.fromHtml("$title$content")
            showDialog(context, msg, positiveListener = Survey03PositiveClick(onPositive), negativeListener = Survey03NegativeClick(onNegative))
        }
    }
    ;

    /**
     * 다이얼로그의 메세지 리소스입니다. 이 값은 `-1`값을 가질 수 없습니다.
     */
    protected abstract val messageRes: Int
    /**
     * 긍정 버튼의 텍스트 리소스입니다. 이 값이 `-1`이 되면 버튼이 생성되지 않습니다.
     */
    protected abstract val positiveRes: Int
    /**
     * 부정 버튼의 텍스트 리소스입니다. 이 값이 `-1`이 되면 버튼이 생성되지 않습니다.
     */
    protected abstract val negativeRes: Int
    /**
     * 긍정 버튼의 글자 색상입니다.
     */
    protected abstract val positiveColor: ButtonColor
    /**
     * 부정 버튼의 글자 색상입니다.
     */
    protected abstract val negativeColor: ButtonColor

    /**
     * popUp() 함수로 pop시킨 dialog를 dismiss()로 닫아주지 않으면 메모리누수가 발생하므로 주의바랍니다.
     */
    private var dialog: AlertDialog? = null
    /**
     * 뷰가 단 하나만 나오도록 한번에 하나씩 입장 처리합니다.
     */
    private val showing = AtomicBoolean(false)

    /**
     * 이 값이 `true`이면 현재 뷰가 보여지는 중입니다.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    /**
     * 현재 떠 있는 Dialog를 닫습니다.
     */
    fun dismiss() = dialog?.dismiss()

    // show2에 콜백을 넘기지 않았을 때 사용하는 빈 동작입니다.
    private val positiveAction: () -> Unit = {}
    /**
     * Default callbacks for popUp and show. Each does nothing, so a button pressed without a
     * callback only closes the dialog.
     */
    private val negativeAction: () -> Unit = {}

    /**
     * 메세지 본문내용을 구성합니다.
     */
    protected open fun buildMessage(context: Context, headers: List<String>): CharSequence {
        // The default message ignores headers and is just the messageRes string, shown as plain
        // text.
        return context.getString(messageRes)
    }

    /**
     * 다이얼로그를 실제로 띄우는 설정입니다.
     */
    protected fun showDialog(context: Context,
                             message: CharSequence = context.getString(messageRes),
                             positiveText: String? = if (positiveRes != -1) context.getString(positiveRes) else null,
                             negativeText: String? = if (negativeRes != -1) context.getString(negativeRes) else null,
                             positiveListener: DialogInterface.OnClickListener? = null,
                             negativeListener: DialogInterface.OnClickListener? = null,
                             cancelable: Boolean = dismissMode.isCancelable,
                             keyListener: DialogInterface.OnKeyListener? = dismissMode.keyListener) {
        // showing is an instance field, so each constant has its own flag. The guard stops the
        // same constant from opening twice, but two different constants can be on screen together.
        // getAndSet checks and claims the flag in one step, and only the dismiss listener or
        // resetAll clears it; a second call while the flag is set is silently dropped, callbacks
        // included.
        if (showing.getAndSet(true)) {
            return//중간에 끼어든 경우 스킵
        }
        // run returns the result of the chain's last call, show(), so builder holds the shown
        // AlertDialog itself rather than the Builder.
        val builder = AlertDialog.Builder(context).run {
            //입력한 리소스가 -1이면 버튼을 추가하지 않습니다.
            if (positiveText != null) {
                setPositiveButton(positiveText, positiveListener)
            }
            if (negativeText != null) {
                setNegativeButton(negativeText, negativeListener)
            }
            // setCancelable and the key listener default to the DismissMode values. The cancel
            // listener turns any cancel into a BUTTON_NEGATIVE click on negativeListener, so
            // backing out runs the same callback as the negative button.
            setMessage(message)
                    .setCancelable(cancelable)
                    .setOnKeyListener(keyListener)
                    .setOnCancelListener(CancelClickListener(negativeListener))
                    .setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(di: DialogInterface) {
                            // Runs on every close, whether from a button, a cancel or dismiss(),
                            // and is what allows this constant to show again. Clearing dialog also
                            // drops the reference that holds the Context.
                            showing.set(false)
                            dialog = null
                        }
                    })
                    .show()
        }
        // The buttons are looked up only after show(), because AlertDialog creates its buttons
        // when it is shown. Each color comes from the constant's ButtonColor, resolved against the
        // given context.
        builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, positiveColor.colorRes))
        builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, negativeColor.colorRes))

        //종료 후 살아있는 AlertDialog를 방치해두면 Activity 메모리 누수가 발생합니다.
        dialog = builder
    }

    /**
     * 다이얼로그를 출력하는 기본 설정입니다. Back Key로 빠져나가게 허용할 것인지 등은 AppDialog 선언부에서 참조하세요.
     * @see dismiss
     */
    open fun popUp(context: Context,
                   onPositive: () -> Unit = positiveAction,
                   onNegative: () -> Unit = negativeAction,
                   messageHeader: List<String> = emptyList()) {
        // Default path: buildMessage supplies the text and the two lambdas are wrapped as click
        // listeners. onNegative also runs on a cancel, through the CancelClickListener that
        // showDialog adds.
        showDialog(context,
                buildMessage(context, messageHeader),
                positiveListener = PositiveClickListener(onPositive),
                negativeListener = NegativeClickListener(onNegative))
    }

    /**
     * The call form the screens use: onAction is the positive button, onCancel the negative one or
     * a cancel, deniedPermissions the header list of DENIAL_PERMISSION.
     */
    fun show(context: Context,
             onAction: () -> Unit = positiveAction,
             onCancel: () -> Unit = negativeAction,
             deniedPermissions: List<String> = emptyList()) = popUp(context, onAction, onCancel, deniedPermissions)

    /**
     * The same, with the positive action as a trailing lambda.
     */
    fun show(context: Context, onAction: () -> Unit) = popUp(context, onAction)

    /**
     * 다이얼로그 버튼의 글자 색상을 지정합니다.
     */
    enum class ButtonColor(@param:ColorRes val colorRes: Int) {
        DEFAULT(R.color.authPopupButton),
        RED(R.color.dialog_photo_delete_ok),
        BLUE(R.color.dialog_photo_delete_cancel)
    }

    /**
     * Back Key로 나갈 수 있을지 여부, setOnKeyProcess를 어떻게 처리할지 등을 결정합니다.
     */
    enum class DismissMode {
        /***
         * 취소 버튼조차 누르지 않고도 Back KEY로 Dismiss가 가능합니다.
         */
        FREE {
            // Cancelable, so the system itself cancels on back and CancelClickListener then runs
            // the negative callback; no key listener is needed for that.
            override val isCancelable: Boolean
                get() = true
            override val keyListener: DialogInterface.OnKeyListener?
                get() = null
        },
        /**
         * Back KEY로 Dismiss가 가능 하지만 버튼을 누르도록 구성합니다.
         */
        BACK_KEY {
            // Not cancelable, so the system does not cancel on back; the key listener below
            // performs the cancel itself instead.
            override val isCancelable: Boolean
                get() = false
            override val keyListener: DialogInterface.OnKeyListener?
                get() = DialogInterface.OnKeyListener { di, i, _ ->
                    if (i == KeyEvent.KEYCODE_BACK) {
                        di.cancel()//이 동작을 하면 OnCanceledListener가 작동하게됨.
                    }
                    // Returns true for the back key so the event counts as handled, and false for
                    // every other key so those keep their default handling.
                    i == KeyEvent.KEYCODE_BACK
                }
        },
        /**
         * Not cancelable and no key listener, so back does nothing and only a button closes the
         * dialog.
         */
        ONLY_BUTTONS {
            override val isCancelable: Boolean
                get() = false
            override val keyListener: DialogInterface.OnKeyListener?
                get() = null
        };

        /**
         * Both are read only as default arguments of showDialog, so a caller that passes its own
         * cancelable or keyListener overrides the mode.
         */
        abstract val isCancelable: Boolean
        abstract val keyListener: DialogInterface.OnKeyListener?
    }

    /**
     * 모든 다이얼로그를 일괄로 닫거나 입장 상태를 초기화합니다.
     */
    companion object DialogManager {
        /**
         * Reached from Java as AppDialog.manager.
         */
        @JvmField
        val manager: DialogManager = this

        /**
         * When a screen pauses, its dialogs are closed, so none outlives the Activity.
         */
        fun pause() = dismissAll()

        /**
         * When a screen releases its resources, every entry flag is cleared.
         */
        fun release() = resetAll()

        fun dismissAll() {
            // dismiss() does nothing for constants with no live dialog. Each close runs that
            // dialog's dismiss listener, which also clears the constant's showing flag.
            AppDialog.values().forEach { it.dismiss() }
        }

        /**
         * init 같은 의미
         */
        fun resetAll() {
            // Only the flags change here. Any dialog still on screen stays open and keeps its
            // dialog reference.
            AppDialog.values().forEach { it.showing.set(false) }
        }
    }

    /**
     * Each of these listener classes just runs the lambda it wraps, ignoring the dialog and the
     * button index; the classes differ only in type.
     */
    private class RationalPositiveClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class RationalNegativeClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey01PositiveClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey01NegativeClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey02PositiveClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey02NegativeClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey03PositiveClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class Survey03NegativeClick(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    /**
     * 취소되면 부정 버튼 리스너를 호출합니다.
     */
    private class CancelClickListener(private val listener: DialogInterface.OnClickListener?) : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            // A null listener means a cancel runs no callback; otherwise the cancel is reported as
            // a negative-button click.
            listener?.onClick(di, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    private class PositiveClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }

    private class NegativeClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) = action()
    }
}
