/*
 * Color-burn blend that darkens each base channel by the matching overlay channel. The result is
 * mixed over the base by overlay alpha times mixturePercent, and base alpha is kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public class ColorBurnFilter extends MixturePercentFilter {
	
	public ColorBurnFilter(float intensity) {
		// An overlay of exactly 0 returns 0 instead of dividing. A base of 0.6 with overlay 0.5
		// gives max(1 - 0.4 / 0.5, 0) = 0.2.
		super("#define COLORBURN(base, overlay) (overlay == 0.0) ? overlay : max((1.0-((1.0-base)/overlay)), 0.0) \n" +
				"varying highp vec2 textureCoordinate;\n" +
				"varying highp vec2 textureCoordinate2;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"uniform sampler2D inputImageTexture2;\n" +
				"\n" +
				"uniform highp float mixturePercent;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"  mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
				"  mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
				"\n" +
				"  gl_FragColor = vec4(mix(base.rgb, vec3(COLORBURN(base.r, overlay.r), COLORBURN(base.g, overlay.g), COLORBURN(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
				"}"
				, intensity);
	}
}
