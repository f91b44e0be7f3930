/*
 * Defines a one-input ShaderProgram that pairs GPUImage's pass-through vertex shader with the
 * sky-marking fragment shader.
 */
package com.dorvira.picnic.filter.effect;

import com.dorvira.picnic.filter.base.ShaderProgram;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Marks the sky in its input: the colour passes through unchanged and the alpha becomes the sky
 * likelihood (blue-dominant pixels, or very bright ones such as an overcast sky). Later two-input
 * steps read that alpha as their mask.
 */
public class DetectFilter extends ShaderProgram {

	public DetectFilter()
	{
		// Sky blue (0.3, 0.5, 0.8) gives 0.8 - 0.425 = 0.375 with blue above 0.5, so blueness and
		// alpha are 1. White (0.95, 0.95, 0.95) has luma 0.95, so whiteness and alpha are 1.
		super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
				"varying highp vec2 textureCoordinate;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    lowp float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
				"    // Blue above red and green by 0.15 counts fully, below them by 0.05 not at all.\n" +
				"    lowp float blueness = smoothstep(-0.05, 0.15, color.b - max(color.r, color.g) * 0.85) * smoothstep(0.2, 0.5, color.b);\n" +
				"    lowp float whiteness = smoothstep(0.75, 0.95, luma);\n" +
				"    \n" +
				"    gl_FragColor = vec4(color.rgb, max(blueness, whiteness));\n" +
				"}\n");
	}

}
