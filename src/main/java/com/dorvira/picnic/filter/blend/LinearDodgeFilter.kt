/*
 * Blends a second texture onto the first with a linear dodge. Each RGB channel becomes min(base +
 * overlay, 1.0), which is then mixed with the base by overlay alpha times mixturePercent, and the
 * base alpha is kept.
 */
package com.dorvira.picnic.filter.blend

import com.dorvira.picnic.filter.base.MixturePercentFilter

/**
 * Example: base 0.6, overlay 0.7, overlay alpha 1 and mixturePercent 0.5 give a dodge of 1.0, and
 * the mix gives 0.8.
 */
class LinearDodgeFilter(intensity: Float) : MixturePercentFilter(
    "#define LINEARDODGE(base, overlay) min(base + overlay, 1.0)\n\nvarying highp vec2 textureCoordinate;\nvarying highp vec2 textureCoordinate2;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\n\nuniform lowp float mixturePercent;\n\nvoid main()\n{\n    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n    \n    gl_FragColor = vec4(mix(base.rgb, vec3(LINEARDODGE(base.r, overlay.r), LINEARDODGE(base.g, overlay.g), LINEARDODGE(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n}\n",
    intensity
) {
    companion object
}
