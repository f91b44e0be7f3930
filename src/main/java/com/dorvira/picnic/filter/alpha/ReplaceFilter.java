/*
 * Defines a two-input MixtureFilter shader whose uniform is mixturePercent.
 */
package com.dorvira.picnic.filter.alpha;

import com.dorvira.picnic.filter.base.MixtureFilter;

/**
 * Puts the second input in place of the main input where the main input's alpha marks it (the
 * sky mask written by DetectFilter). Takes no intensity: the uniform stays at 1.0.
 */
public class ReplaceFilter extends MixtureFilter {

	public ReplaceFilter()
	{
		// The weight is base.a * overlay.a * mixturePercent. A base alpha of 0.8 with an opaque
		// overlay and a percent of 1.0 therefore takes 80% of the overlay. Output alpha is set to
		// 1.0, so the mask does not reach later steps.
		super("varying highp vec2 textureCoordinate;\n" +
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
				"    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, base.a * overlay.a * mixturePercent), 1.0);\n" +
				"}\n");
	}

	@Override
	public String getUniformName()
	{
		return "mixturePercent";
	}

}
