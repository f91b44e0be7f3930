/*
 * Vivid-light blend, faded over the base by overlay alpha times mixturePercent; base alpha is
 * kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public class VividLightFilter extends MixturePercentFilter {
	
	/**
	 * An overlay of 0 or 1 is returned as is, so neither 2 * overlay nor 2 * (1 - overlay) is ever
	 * a zero divisor. Base 0.3 with overlay 0.75 gives min(0.3 / 0.5, 1) = 0.6, and with overlay
	 * 0.25 gives max(1 - 0.7 / 0.5, 0) = 0.
	 */
	private static String SHADER_SOURCE =
			"#define VIVIDLIGHT(base, overlay) (overlay <= 0.0 || overlay >= 1.0) ? overlay : (overlay < 0.5 ? max(1.0 - (1.0 - base) / (2.0 * overlay), 0.0) : min(base / (2.0 * (1.0 - overlay)), 1.0))\n" +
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
			"    gl_FragColor = vec4(mix(base.rgb, vec3(VIVIDLIGHT(base.r, overlay.r), VIVIDLIGHT(base.g, overlay.g), VIVIDLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
			"}\n";

	public VividLightFilter(float intensity) {
		super(SHADER_SOURCE, intensity);
	}

}
