package com.dorvira.picnic.ui.filter.slider

import android.widget.SeekBar
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView

class SliderListener(private val callback: SliderCallback?) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code is not forwarded, only drags by the user.
        if (fromUser) {
            // The cast throws if seekBar is null or its tag is not a FilterSliderMenuView.FilterType, so
            // every slider using this listener must carry one.
            val type = seekBar?.tag as FilterSliderMenuView.FilterType
            when (type) {
                FilterSliderMenuView.FilterType.SKY -> callback?.onSkyChanged(progress)
                FilterSliderMenuView.FilterType.TINT -> callback?.onTintChanged(progress)
                else -> {
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    interface SliderCallback {
        fun onSkyChanged(value: Int)
        fun onTintChanged(value: Int)
    }
}
