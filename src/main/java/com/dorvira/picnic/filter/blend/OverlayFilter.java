/*
 * Overlay blend of the second texture onto the first, faded in by overlay alpha times
 * mixturePercent; base alpha is kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public final class OverlayFilter extends MixturePercentFilter {
	/**
	 * These are the same formulas as HardLightFilter, but the base channel picks the branch. Base
	 * 0.25 with overlay 0.6 gives 2 * 0.25 * 0.6 = 0.3, and base 0.75 gives 1 - 2 * 0.25 * 0.4 =
	 * 0.8.
	 */
	private static String SHADER_SOURCE =
			"#define OVERLAY(base, overlay) base < 0.5 ? (2.0 * base * overlay) : (1.0 - 2.0 * (1.0 - base) * (1.0 - overlay))\n" +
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
			"    gl_FragColor = vec4(mix(base.rgb, vec3(OVERLAY(base.r, overlay.r), OVERLAY(base.g, overlay.g), OVERLAY(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
			"}\n";

	public OverlayFilter(float intensity)
	{
		super(SHADER_SOURCE, intensity);
	}
}
