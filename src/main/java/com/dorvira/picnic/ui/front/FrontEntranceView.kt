/*
 * Compound view that inflates an icon-and-text layout into itself, fills it from its styleable
 * attributes, and recolors the root background on touch. The init block reads the text, icon,
 * normal color and pressed color, and onTouchEvent later swaps between the two stored colors.
 */
package com.dorvira.picnic.ui.front

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.annotation.StyleRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.tianmei.xj.R as ViewIds
import com.tianmei.xj.R

class FrontEntranceView @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null,
    @StyleRes defStyle: Int = 0)
  : ConstraintLayout(context, attrs, defStyle) {

  private val defaultIcon       = android.R.drawable.ic_menu_help
  /**
   * Black fallback for both colors, resolved once from the construction context.
   */
  private val defaultColor      = ContextCompat.getColor(context, android.R.color.black)
  private var iconRes           = defaultIcon
  private var colorNormal       = defaultColor
  private var colorOver         = defaultColor

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // DOWN paints colorOver, and UP or CANCEL restores colorNormal; MOVE and a null event change
    // nothing. The root background must be a GradientDrawable or the cast throws.
    when (event?.action) {
      MotionEvent.ACTION_DOWN       -> findViewById<ConstraintLayout>(ViewIds.id.root).background.let {
        (it as GradientDrawable).setColor(colorOver)
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL     -> findViewById<ConstraintLayout>(ViewIds.id.root).background.let {
        (it as GradientDrawable).setColor(colorNormal)
      }
    }
    return super.onTouchEvent(event)
  }

  init {
    inflate(context, R.layout.view_front_entrance, this)

    context.theme.obtainStyledAttributes(attrs, ViewIds.styleable.FrontEntranceView, 0, 0)
        .run {
          try {
            // getString gives null when the attribute is unset, which leaves the text empty.
            findViewById<TextView>(ViewIds.id.text).text = getString(Attribute.Text.index)

            getResourceId(Attribute.Icon.index, defaultIcon).run {
              findViewById<ImageView>(ViewIds.id.tintIcon).setImageResource(this)
              iconRes = this
            }

            getColor(Attribute.Color.index, defaultColor).run {
              findViewById<ConstraintLayout>(ViewIds.id.root).background.let {
                (it as GradientDrawable).setColor(this)
              }
              colorNormal = this
            }

            // ColorOver also falls back to black, so a view that declares only Color turns black
            // while pressed.
            getColor(Attribute.ColorOver.index, defaultColor).run {
              colorOver = this
            }
          } finally {
            // Placed in finally so the typed array is recycled even if a lookup or cast throws.
            recycle()
          }
        }
  }

  /**
   * The enums *MUST* be equal to the attribute indices of the FrontEntranceView styleable
   */
  private enum class Attribute(val index: Int) {
    Text(3),
    Icon(2),
    Color(0),
    ColorOver(1),
    ;
  }

}
