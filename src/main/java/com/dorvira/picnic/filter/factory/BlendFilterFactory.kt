/*
 * Builds a two-input blend filter from an operation's name, passing the operation's intensity as
 * the mix percentage. The intensity is checked before the name is matched, so a negative intensity
 * fails even for an unknown name. Any name not in the table also fails with a runtime exception.
 */
package com.dorvira.picnic.filter.factory

import com.dorvira.picnic.filter.base.MixturePercentFilter
import com.dorvira.picnic.filter.blend.ColorBlend
import com.dorvira.picnic.filter.blend.ColorBurnFilter
import com.dorvira.picnic.filter.blend.HardLightFilter
import com.dorvira.picnic.filter.blend.HueBlend
import com.dorvira.picnic.filter.blend.LinearDodgeFilter
import com.dorvira.picnic.filter.blend.LinearLightFilter
import com.dorvira.picnic.filter.blend.MultiplyBlend
import com.dorvira.picnic.filter.blend.NormalBlendFilter
import com.dorvira.picnic.filter.blend.OverlayFilter
import com.dorvira.picnic.filter.blend.PinLightFilter
import com.dorvira.picnic.filter.blend.ScreenFilter
import com.dorvira.picnic.filter.blend.SoftLightFilter
import com.dorvira.picnic.filter.blend.VividLightFilter
import com.dorvira.picnic.model.filter.Operation

object BlendFilterFactory {

    private const val TAG = "BlendFilterFactory"

    /**
     * Called by OperationFilterFactory for IntensityMix operations. The returned
     * MixturePercentFilter also serves as a GPUImageFilter there.
     */
    fun create(operation: Operation): MixturePercentFilter {
        // Only negative values are rejected, so zero passes. For example, intensity -1.0 throws
        // here, while 0.0 reaches the name lookup.
        if (operation.intensity < 0.0f) throw RuntimeException("[$TAG] Intensity needed!")

        // Names are matched exactly and are case-sensitive, so "Overlay" falls through to the
        // exception. The name "opacity" maps to the normal blend filter.
        return when (operation.name) {
            "softlight" -> SoftLightFilter(operation.intensity)
            "lineardodge" -> LinearDodgeFilter(operation.intensity)
            "linearlight" -> LinearLightFilter(operation.intensity)
            "vividlight" -> VividLightFilter(operation.intensity)
            "opacity" -> NormalBlendFilter(operation.intensity)
            "overlay" -> OverlayFilter(operation.intensity)
            "screen" -> ScreenFilter(operation.intensity)
            "hardlight" -> HardLightFilter(operation.intensity)
            "pinlight" -> PinLightFilter(operation.intensity)
            "hue" -> HueBlend(operation.intensity)
            "color" -> ColorBlend(operation.intensity)
            "multiply" -> MultiplyBlend(operation.intensity)
            "colorburn" -> ColorBurnFilter(operation.intensity)
            else -> throw RuntimeException("[$TAG]Not defined operation name.")
        }
    }
}
