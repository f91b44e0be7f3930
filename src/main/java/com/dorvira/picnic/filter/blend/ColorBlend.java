/*
 * Builds a MixturePercentFilter from a two-input shader and passes the intensity to its
 * constructor.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

/**
 * LUMINOSITY_SHADER ends before any main, so each user appends its own main, optionally after
 * extra helper functions.
 */
public final class ColorBlend extends MixturePercentFilter {
	/** The inputs and the luminosity functions of the non-separable blends, shared with HueBlend. */
	static final String LUMINOSITY_SHADER = "varying highp vec2 textureCoordinate;\n" +
			"varying highp vec2 textureCoordinate2;\n" +
			"\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"uniform sampler2D inputImageTexture2;\n" +
			"\n" +
			"uniform lowp float mixturePercent;\n" +
			"\n" +
			"highp float lum(lowp vec3 c) {\n" +
			"    return dot(c, vec3(0.3, 0.59, 0.11));\n" +
			"}\n" +
			"\n" +
			"lowp vec3 clipcolor(lowp vec3 c) {\n" +
			"    highp float l = lum(c);\n" +
			"    lowp float n = min(min(c.r, c.g), c.b);\n" +
			"    lowp float x = max(max(c.r, c.g), c.b);\n" +
			"    \n" +
			"    if (n < 0.0) {\n" +
			"        c.r = l + ((c.r - l) * l) / (l - n);\n" +
			"        c.g = l + ((c.g - l) * l) / (l - n);\n" +
			"        c.b = l + ((c.b - l) * l) / (l - n);\n" +
			"    }\n" +
			"    if (x > 1.0) {\n" +
			"        c.r = l + ((c.r - l) * (1.0 - l)) / (x - l);\n" +
			"        c.g = l + ((c.g - l) * (1.0 - l)) / (x - l);\n" +
			"        c.b = l + ((c.b - l) * (1.0 - l)) / (x - l);\n" +
			"    }\n" +
			"    \n" +
			"    return c;\n" +
			"}\n" +
			"\n" +
			"lowp vec3 setlum(lowp vec3 c, highp float l) {\n" +
			"    highp float d = l - lum(c);\n" +
			"    c = c + vec3(d);\n" +
			"    return clipcolor(c);\n" +
			"}\n" +
			"\n";
	
	/**
	 * lum weighs the channels 0.3, 0.59 and 0.11. For a red overlay (1, 0, 0) on grey 0.5, setlum
	 * adds 0.2 to give (1.2, 0.2, 0.2). clipcolor then pulls the channels toward 0.5 until the
	 * maximum is 1.0, giving about (1.0, 0.286, 0.286), which keeps luminosity 0.5. Output alpha
	 * is the base's.
	 */
	public ColorBlend(float intensity)
	{
		// Takes the overlay's hue and saturation with the base's luminosity (non-separable "color"
		// blend). The weight is overlay.a * mixturePercent.
		super(LUMINOSITY_SHADER +
				"void main()\n" +
				"{\n" +
				"    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
				"    \n" +
				"    gl_FragColor = vec4(mix(base.rgb, setlum(overlay.rgb, lum(base.rgb)), overlay.a * mixturePercent), base.a);\n" +
				"}\n"
				, intensity);
	}
}
