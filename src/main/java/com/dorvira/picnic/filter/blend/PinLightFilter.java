/*
 * Pin-light blend, faded over the base by overlay alpha times mixturePercent; base alpha is kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public class PinLightFilter extends MixturePercentFilter {
	
	/**
	 * Overlay values below 0.5 can only darken and the others can only lighten. Base 0.5 with
	 * overlay 0.2 gives min(0.5, 0.4) = 0.4, and with overlay 0.9 gives max(0.5, 0.8) = 0.8.
	 */
	private static String SHADER_SOURCE =
			"#define PINLIGHT(base, overlay) (overlay < 0.5) ? min(base, 2.0 * overlay) : max(base, 2.0 * (overlay - 0.5))\n" +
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
			"    gl_FragColor = vec4(mix(base.rgb, vec3(PINLIGHT(base.r, overlay.r), PINLIGHT(base.g, overlay.g), PINLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
			"}\n";
	
	public PinLightFilter(float intensity) {
		super(SHADER_SOURCE, intensity);
	}
}
