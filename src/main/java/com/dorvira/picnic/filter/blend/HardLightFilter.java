/*
 * Hard-light blend of the second texture over the first, mixed in by overlay alpha times
 * mixturePercent; base alpha is kept.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public final class HardLightFilter extends MixturePercentFilter {

	public HardLightFilter(float intensity)
	{
		// The overlay channel picks the branch. Base 0.4 with overlay 0.25 gives 2 * 0.4 * 0.25 =
		// 0.2, and with overlay 0.75 gives 1 - 2 * 0.6 * 0.25 = 0.7.
		super("#define HARDLIGHT(base, overlay) overlay < 0.5 ? (2.0 * base * overlay) : (1.0 - 2.0 * (1.0 - base) * (1.0 - overlay))\n" +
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
				"    gl_FragColor = vec4(mix(base.rgb, vec3(HARDLIGHT(base.r, overlay.r), HARDLIGHT(base.g, overlay.g), HARDLIGHT(base.b, overlay.b)), overlay.a * mixturePercent), base.a);\n" +
				"}\n"
				, intensity);
	}
}
