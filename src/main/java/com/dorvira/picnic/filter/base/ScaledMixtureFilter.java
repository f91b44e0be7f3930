/*
 * Treats setIntensity's value as a factor on a fixed base. A base of 0.6 with factor 0.5 sends
 * 0.3, and before any call the base itself is sent.
 */
package com.dorvira.picnic.filter.base;

public abstract class ScaledMixtureFilter extends MixtureFilter {

	private float baseIntensity;
	private float factor;

	public ScaledMixtureFilter(String shaderSource, float baseIntensity)
	{
		super(shaderSource, 1.0f * baseIntensity);
		this.baseIntensity = baseIntensity;
		this.factor = 1.0f;
	}
	
	@Override
	public void setIntensity(float factor)
	{
		this.factor = factor;
		super.setIntensity(baseIntensity * this.factor);
	}

}
