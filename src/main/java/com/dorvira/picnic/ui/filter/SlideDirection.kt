/*
 * Maps a page change to a slide animation resource. createAnimation loads a new Animation on each
 * call and attaches SlideAnimationListener, so the view shows only while sliding.
 */
package com.dorvira.picnic.ui.filter

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.tianmei.xj.R

enum class SlideDirection(private val animResId: Int) {
    NEXT(R.anim.translate_right_to_left),
    PREVIOUS(R.anim.translate_left_to_right),
    ;

    fun createAnimation(context: Context, view: View): Animation =
        AnimationUtils.loadAnimation(context, animResId).apply {
            setAnimationListener(SlideAnimationListener(view))
        }

    companion object {
        /**
         * Only the sign of to - from decides the result, since both distance branches give the
         * same answer: (3, 2) gives PREVIOUS, (2, 5) gives NEXT, and (4, 4) falls to EQ, which
         * also maps to NEXT.
         */
        fun directionOf(from: Int, to: Int): SlideDirection {
            val EQ = 0
            val LT = 1
            val GT = 2
            val diff = to - from
            val sign = when {
                diff == 0 -> EQ
                Math.abs(diff) == 1 -> {
                    when {
                        to < from -> LT
                        to > from -> GT
                        else -> EQ
                    }
                }
                else -> {
                    when {
                        to < from -> LT
                        else -> GT
                    }
                }
            }

            return when (sign) {
                EQ -> NEXT
                LT -> PREVIOUS
                GT -> NEXT
                else -> NEXT
            }
        }
    }
}
