/*
 * Soft-light blend, faded over the base by overlay alpha times mixturePercent; base alpha is kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public final class SoftLightFilter extends MixturePercentFilter {
	
	public SoftLightFilter(float intensity)
	{
		// Overlay below 0.5 adds 2 * base * overlay to a base-squared term, otherwise the formula
		// uses sqrt(base). Base 0.25 with overlay 0.25 gives 0.125 + 0.03125 = 0.15625, and with
		// overlay 0.75 gives 0.25 + 0.125 = 0.375.
		super("#define SOFTLIGHT(base, overlay) (overlay < 0.5) ? 2.0 * base * overlay + base * base * (1.0 - 2.0 * overlay) : sqrt(base) * (2.0 * overlay - 1.0) + 2.0 * base * (1.0 - overlay)\n" +
				"\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"varying highp vec2 textureCoordinate2;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"uniform sampler2D inputImageTexture2;\n" +
				"\n" +
				"uniform lowp float mixturePercent;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
				"    \n" +
				"    gl_FragColor = vec4(mix(base.rgb, vec3(SOFTLIGHT(base.r, overlay.r), SOFTLIGHT(base.g, overlay.g), SOFTLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
				"}\n"
				, intensity);
	}
}
