/*
 * Center pager fragment of the share screen, showing one ImageContent. newInstance wraps the
 * content in an ImageContentParcel argument. initViews unwraps it, assigns it to the presenter and
 * sets the presenter up with the adapter at index 0. The presenter comes from a factory resolved
 * in the Koin scope named photo. The fragment answers the presenter with a save-success banner
 * that fades in and out and then finishes the task, and by setting or clearing the window's
 * keep-screen-on flag.
 */
package com.dorvira.picnic.ui.photo.share.center

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.WindowManager
import com.dorvira.picnic.R
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.ui.photo.common.pager.ImageContentParcel
import com.dorvira.picnic.ui.photo.common.pager.PagerCallback
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerPresenter
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

class CenterMenuFragment : PhotoPagerFragment<CenterMenuView>(), CenterMenuView {

    protected enum class ArgKey { CONTENT }

    /**
     * lazy, so the scope is looked up only when the first presenter is created. getOrCreateScope
     * reuses an existing scope with the id photo.
     */
    private val presenterFactory: CenterMenuPresenterFactory by lazy {
        getKoin().getOrCreateScope("photo", named("photo")).get<CenterMenuPresenterFactory>()
    }

    companion object {
        fun newInstance(content: ImageContent): CenterMenuFragment {
            val f = CenterMenuFragment()
            val args = Bundle()
            // The content is stored as a parcel so it can survive in the arguments bundle.
            args.putParcelable(ArgKey.CONTENT.name, ImageContentParcel.CREATOR.fromImageContent(content))
            f.arguments = args

            return f
        }
    }

    override fun createPresenter(): PhotoPagerPresenter<CenterMenuView> = presenterFactory.createPresenter()

    override fun initViews() {
        this@CenterMenuFragment.arguments?.let { bundle ->
            val parcel: ImageContentParcel = bundle.getParcelable(ArgKey.CONTENT.name)
            (presenter as CenterMenuPresenter).content = parcel.toImageContent()
            // Content is assigned before setup, and 0 is the starting page of a pager that holds
            // at most one item.
            presenter.setup(adapter as PagerCallback, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun showSaveSuccess() {
        // Returns when the view is gone. Each action below checks again, because it runs later.
        if (!isViewAlive) return

        val v = view!!.findViewById<ConstraintLayout>(R.id.saveSuccessContainer)

        // Cancels any animation still running on the banner before a new one starts.
        v.animate().cancel()
        // The start action fades the banner in over 500 ms. The end action fades it out, removes
        // the filter view and finishes the task, so a successful save closes the share screen.
        v.animate().apply {
            duration = 1000L
            withStartAction {
                if (!isViewAlive) return@withStartAction
                v.bringToFront()

                v.animate().apply {
                    alpha(1f)
                    duration = 500L
                }.start()
            }
            withEndAction {
                if (!isViewAlive) return@withEndAction
                v.animate().alpha(0f).apply { duration = 500L }.start()
                removeFilterView()
                requireActivity().finishAndRemoveTask()
            }
        }.start()


    }

    // keeps the screen on while the window shows
    override fun keepScreenOn() {
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun allowScreenSleep() {
        // Undoes keepScreenOn, so the screen may turn off again.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
