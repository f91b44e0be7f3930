/*
 * Straight cross-fade from the first texture to the second by mixturePercent. Unlike the other
 * blends here, it does not use overlay alpha.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public class NormalBlendFilter extends MixturePercentFilter {
	
	/**
	 * With mixturePercent 0.25, base 0.8 and overlay 0.4 give 0.8 * 0.75 + 0.4 * 0.25 = 0.7; alpha
	 * stays the base's.
	 */
	private static String SHADER_SOURCE =
			"\n" +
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
			"    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, mixturePercent), base.a);\n" +
			"}\n";

	public NormalBlendFilter(float intensity)
	{
		super(SHADER_SOURCE, intensity);
	}

}
