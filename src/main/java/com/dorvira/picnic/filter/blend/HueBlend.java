/*
 * Builds a MixturePercentFilter from ColorBlend's luminosity prelude plus sat, setsat and its own
 * main.
 */
package com.dorvira.picnic.filter.blend;

import com.dorvira.picnic.filter.base.MixturePercentFilter;

public final class HueBlend extends MixturePercentFilter {
	
	/**
	 * setsat keeps the order of the channels but rescales them: the maximum becomes s, the minimum
	 * 0 and the middle channel in proportion. Overlay (0.8, 0.4, 0.2) on base (0.6, 0.5, 0.4),
	 * whose saturation is 0.2, becomes (0.2, 0.067, 0). setlum then lifts it to the base
	 * luminosity 0.519, giving about (0.62, 0.49, 0.42). An overlay with three equal channels
	 * becomes black before setlum, so it ends as grey at the base's luminosity.
	 */
	public HueBlend(float intensity)
	{
		// Takes the overlay's hue with the base's saturation and luminosity (non-separable "hue"
		// blend). The weight is overlay.a * mixturePercent.
		super(ColorBlend.LUMINOSITY_SHADER +
				"highp float sat(lowp vec3 c) {\n" +
				"    lowp float n = min(min(c.r, c.g), c.b);\n" +
				"    lowp float x = max(max(c.r, c.g), c.b);\n" +
				"    return x - n;\n" +
				"}\n" +
				"\n" +
				"lowp float mid(lowp float cmin, lowp float cmid, lowp float cmax, highp float s) {\n" +
				"    return ((cmid - cmin) * s) / (cmax - cmin);\n" +
				"}\n" +
				"\n" +
				"lowp vec3 setsat(lowp vec3 c, highp float s) {\n" +
				"    if (c.r > c.g) {\n" +
				"        if (c.r > c.b) {\n" +
				"            if (c.g > c.b) {\n" +
				"                c.g = mid(c.b, c.g, c.r, s);\n" +
				"                c.b = 0.0;\n" +
				"            } else {\n" +
				"                c.b = mid(c.g, c.b, c.r, s);\n" +
				"                c.g = 0.0;\n" +
				"            }\n" +
				"            c.r = s;\n" +
				"        } else {\n" +
				"            c.r = mid(c.g, c.r, c.b, s);\n" +
				"            c.b = s;\n" +
				"            c.g = 0.0;\n" +
				"        }\n" +
				"    } else if (c.r > c.b) {\n" +
				"        c.r = mid(c.b, c.r, c.g, s);\n" +
				"        c.g = s;\n" +
				"        c.b = 0.0;\n" +
				"    } else if (c.g > c.b) {\n" +
				"        c.b = mid(c.r, c.b, c.g, s);\n" +
				"        c.g = s;\n" +
				"        c.r = 0.0;\n" +
				"    } else if (c.b > c.g) {\n" +
				"        c.g = mid(c.r, c.g, c.b, s);\n" +
				"        c.b = s;\n" +
				"        c.r = 0.0;\n" +
				"    } else {\n" +
				"        c = vec3(0.0);\n" +
				"    }\n" +
				"    return c;\n" +
				"}\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
				"    \n" +
				"    gl_FragColor = vec4(mix(base.rgb, setlum(setsat(overlay.rgb, sat(base.rgb)), lum(base.rgb)), overlay.a * mixturePercent), base.a);\n" +
				"}\n"
				, intensity);
	}
}
