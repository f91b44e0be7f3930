/*
 * Builds a MixturePercentFilter from a two-input multiply shader.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public final class MultiplyBlend extends MixturePercentFilter {
	
	/**
	 * MULTIPLY is a textual macro applied to one channel at a time. With overlay alpha 0.5 and
	 * mixturePercent 0.6 the weight is 0.3, so base 0.5 under overlay 0.5 gives 0.5 + (0.25 - 0.5)
	 * * 0.3 = 0.425. Alpha stays the base's.
	 */
	public MultiplyBlend(float intensity)
	{
		// Per-channel product: base 0.5, overlay 0.5 gives 0.25. The result is never lighter than
		// base. The weight is overlay.a * mixturePercent.
		super("#define MULTIPLY(base, overlay) base * overlay\n" +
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
				"    gl_FragColor = vec4(mix(base.rgb, vec3(MULTIPLY(base.r, overlay.r), MULTIPLY(base.g, overlay.g), MULTIPLY(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
				"}\n"
				, intensity);
	}
}
