/*
 * Defines a two-input MixtureFilter shader whose extra uniform is named by getUniformName.
 */
package com.dorvira.picnic.filter.alpha;

import com.dorvira.picnic.filter.base.MixtureFilter;

/**
 * Colour look-up through a 512x512 table of 8x8 tiles (64 blue levels, each tile 64x64 red by
 * green), given as the second input bitmap. The looked-up colour is mixed in by intensity.
 */
public class LookupFilter extends MixtureFilter {

	public LookupFilter()
	{
		// A blue of 0.5 gives blueColor 31.5. Floor 31 selects tile (7, 3) and ceil 32 selects
		// tile (0, 4), and the two samples are mixed by fract 0.5. The half-texel offset and the
		// 0.125 - 1/512 scale keep red and green between each tile's outer texel centres, so
		// filtering does not pull colour from the next tile. Alpha is kept from the input.
		super("varying highp vec2 textureCoordinate;\n" +
				"varying highp vec2 textureCoordinate2;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"uniform sampler2D inputImageTexture2;\n" +
				"\n" +
				"uniform lowp float intensity;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    \n" +
				"    highp float blueColor = textureColor.b * 63.0;\n" +
				"    \n" +
				"    highp vec2 quad1;\n" +
				"    quad1.y = floor(floor(blueColor) / 8.0);\n" +
				"    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
				"    \n" +
				"    highp vec2 quad2;\n" +
				"    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
				"    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
				"    \n" +
				"    highp vec2 texPos1;\n" +
				"    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
				"    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
				"    \n" +
				"    highp vec2 texPos2;\n" +
				"    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
				"    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
				"    \n" +
				"    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
				"    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
				"    \n" +
				"    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
				"}\n");
	}

	/**
	 * Returns the name of the intensity uniform declared in the shader.
	 */
	@Override
	public String getUniformName()
	{
		return "intensity";
	}

}
