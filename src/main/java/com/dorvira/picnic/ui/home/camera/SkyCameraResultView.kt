/*
 * Adapts SkyResultView to the camera's real-time sky detection by supplying its negative and
 * positive string resources.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.util.AttributeSet
import com.dorvira.picnic.ui.common.SkyResultView
import com.tianmei.xj.R

class SkyCameraResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkyResultView(context, attrs, defStyleAttr) {

    override fun getNegativeTextId(): Int {
        return R.string.sky_real_time_detection_negative
    }

    override fun getPositiveTextId(): Int {
        return R.string.sky_real_time_detection_positive
    }
}
