/*
 * Maps a single-input operation's name to an effect filter. Only the vignette filter takes the
 * operation's intensity.
 */
package com.dorvira.picnic.filter.factory

import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import com.dorvira.picnic.filter.effect.DetectFilter
import com.dorvira.picnic.filter.effect.RotateFilter
import com.dorvira.picnic.filter.effect.VignetteFilter
import com.dorvira.picnic.model.filter.Operation

object EffectFilterFactory {

    private const val TAG = "EffectFilterFactory"

    fun create(operation: Operation): GPUImageFilter {
        // Unlike the blend factory, this performs no intensity check, so a negative intensity
        // reaches VignetteFilter unchanged.
        return when (operation.name) {
            "detect" -> DetectFilter()
            "rotate" -> RotateFilter()
            "vignette" -> VignetteFilter(operation.intensity)
            else -> throw RuntimeException("[$TAG]Not defined operation name.")
        }
    }
}
