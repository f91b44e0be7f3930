/*
 * Linear-light blend, mixed over the base by overlay alpha times mixturePercent; base alpha passes
 * through.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public class LinearLightFilter extends MixturePercentFilter {
	
	/**
	 * Both branches compute base + 2 * overlay - 1, but each clamps on one side only. Base 0.3
	 * with overlay 0.2 gives -0.3, which is floored to 0; base 0.7 with overlay 0.8 gives 1.3,
	 * which is capped at 1.
	 */
	private static String SHADER_SOURCE =
			"#define LINEARLIGHT(base, overlay) (overlay < 0.5) ? max(base + 2.0 * overlay - 1.0, 0.0) : min(base + 2.0 * overlay - 1.0, 1.0)\n" +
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
			"    gl_FragColor = vec4(mix(base.rgb, vec3(LINEARLIGHT(base.r, overlay.r), LINEARLIGHT(base.g, overlay.g), LINEARLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
			"}\n";
	
	public LinearLightFilter(float intensity) {
		super(SHADER_SOURCE, intensity);
	}
}
