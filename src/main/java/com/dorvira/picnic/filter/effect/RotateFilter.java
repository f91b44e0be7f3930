/*
 * Rotates the picture in the vertex shader by turning each texture coordinate about (0.5, 0.5).
 * The stock fragment shader passes colours through unchanged. The setters store the angle, the
 * enabled flag and the height-to-width ratio and push them as uniforms. onInit finds the uniform
 * locations, and onInitialized pushes the stored values again.
 */
package com.dorvira.picnic.filter.effect;

import android.opengl.GLES20;

import com.dorvira.picnic.filter.base.Adjustable;
import com.dorvira.picnic.filter.base.ShaderProgram;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns its input around the centre by the device angle (degrees, given through setIntensity
 * before every draw), keeping the picture's aspect. While disabled the angle stays 0.
 */
public class RotateFilter extends ShaderProgram implements Adjustable {

	private int angleLocation;
	private int aspectRatioLocation;

	private boolean enabled = true;
	private float angle;
	private float aspectRatio = 1.0f;

	public RotateFilter()
	{
		// Multiplying y by height/width before the turn puts both axes in width units, and
		// dividing afterwards brings y back to texture units. E.g. width 1000 and height 500 give
		// 0.5. At 90 degrees, the centred point (0.25, 0) turns to (0, 0.25), becomes (0, 0.5) and
		// ends at (0.5, 1.0).
		super("attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				"\n" +
				"uniform highp float angle;\n" +
				"uniform highp float aspectRatio;\n" +
				"\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = position;\n" +
				"    highp vec2 centered = inputTextureCoordinate.xy - 0.5;\n" +
				"    centered.y = centered.y * aspectRatio;\n" +
				"    highp float s = sin(angle);\n" +
				"    highp float c = cos(angle);\n" +
				"    highp vec2 rotated = vec2(centered.x * c - centered.y * s, centered.x * s + centered.y * c);\n" +
				"    rotated.y = rotated.y / aspectRatio;\n" +
				"    textureCoordinate = rotated + 0.5;\n" +
				"}\n",
				GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
	}

	@Override
	public void onInit()
	{
		super.onInit();
		angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
		aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
	}

	@Override
	public void onInitialized()
	{
		super.onInitialized();
		applyAngle();
		setFloat(aspectRatioLocation, aspectRatio);
	}

	/* Adjustable functions */
	@Override
	public void setSize(int width, int height)
	{
		// A zero size keeps the last ratio.
		if (width == 0 || height == 0) return;
		aspectRatio = (float) height / (float) width;
		setFloat(aspectRatioLocation, aspectRatio);
	}

	@Override
	public void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
		applyAngle();
	}

	@Override
	public void setIntensity(float intensity)
	{
		angle = intensity;
		applyAngle();
	}

	@Override
	public void setEnabledWithIntensity(boolean enabled, float intensity)
	{
		this.enabled = enabled;
		setIntensity(intensity);
	}

	public float getAngle()
	{
		return enabled ? angle : 0.0f;
	}

	private void applyAngle()
	{
		// Math.toRadians gives what GLSL sin and cos expect, e.g. about 1.5708 for 90.
		setFloat(angleLocation, (float) Math.toRadians(getAngle()));
	}

}
