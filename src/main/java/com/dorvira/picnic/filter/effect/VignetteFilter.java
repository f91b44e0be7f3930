/*
 * Darkens a picture toward its edges in the fragment shader, with a strength fixed when the filter
 * is built. The strength is kept in a final field, its uniform location is found in onInit, and it
 * is pushed once in onInitialized.
 */
package com.dorvira.picnic.filter.effect;

import android.opengl.GLES20;

import com.dorvira.picnic.filter.base.ShaderProgram;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Darkens the edges toward black, from 0.3 of the way out of the centre to 0.75; intensity scales
 * how dark the corners get (1.0 = black).
 */
public class VignetteFilter extends ShaderProgram {

	private final float intensity;
	private int intensityLocation;

	public VignetteFilter(float intensity)
	{
		// Alpha is kept. A corner lies about 0.707 from the centre, so smoothstep gives about 0.97
		// there and intensity 1.0 leaves about 3% of the colour. Anything within 0.3 of the centre
		// is untouched.
		super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
				"varying highp vec2 textureCoordinate;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"\n" +
				"uniform lowp float intensity;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    lowp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
				"    lowp float percent = smoothstep(0.3, 0.75, d);\n" +
				"    \n" +
				"    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent * intensity), color.a);\n" +
				"}\n");
		this.intensity = intensity;
	}

	@Override
	public void onInit()
	{
		super.onInit();
		intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
	}

	@Override
	public void onInitialized()
	{
		super.onInitialized();
		setFloat(intensityLocation, intensity);
	}

	public float getIntensity()
	{
		return intensity;
	}

}
