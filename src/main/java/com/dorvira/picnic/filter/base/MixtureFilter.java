/*
 * Base for two-input GPUImage filters whose blend strength is one float uniform, named by the
 * subclass. The stored intensity is sent once the program is built and again on each setIntensity
 * call. NoSuchElementException thrown while queued draw tasks run is swallowed.
 */
package com.dorvira.picnic.filter.base;

import android.opengl.GLES20;

import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public abstract class MixtureFilter extends GPUImageTwoInputFilter implements BitmapSink, IntensityListener {
	private float intensity;
	private int mixtureLocation;

	public MixtureFilter(String shaderSource)
	{
		this(shaderSource, 1.0f);
	}

	public MixtureFilter(String shaderSource, float initialIntensity)
	{
		super(shaderSource);
		this.intensity = initialIntensity;
	}

	/* GPUImageFilter functions */
	@Override
	public void onInit()
	{
		super.onInit();
		// This runs after super.onInit has linked the program, so later setFloat calls get a valid
		// location.
		mixtureLocation = GLES20.glGetUniformLocation(getProgram(), getUniformName());
	}

	@Override
	public void onInitialized()
	{
		super.onInitialized();
		applyIntensity();
	}

	public abstract String getUniformName();

	/* IntensityListener functions */
	@Override
	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
		applyIntensity();
	}

	private void applyIntensity()
	{
		setFloat(mixtureLocation, intensity);
	}
	
	@Override
	protected void runPendingOnDrawTasks()
	{
		try
		{
			super.runPendingOnDrawTasks();
		}
		catch (NoSuchElementException e) {};
	}
}
