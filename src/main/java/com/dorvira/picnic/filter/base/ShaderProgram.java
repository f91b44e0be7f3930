/*
 * Single-input GPUImage filter built from vertex and fragment source. It swallows
 * NoSuchElementException raised while queued draw tasks run, so the draw goes on.
 */
package com.dorvira.picnic.filter.base;

import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ShaderProgram extends GPUImageFilter {

	public ShaderProgram(String vertexShaderSource, String fragmentShaderSource)
	{
		super(vertexShaderSource, fragmentShaderSource);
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
