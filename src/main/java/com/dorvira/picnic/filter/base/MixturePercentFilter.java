/*
 * Fixes the uniform name to mixturePercent, which each blend shader here declares.
 */
package com.dorvira.picnic.filter.base;

public abstract class MixturePercentFilter extends ScaledMixtureFilter {

	public MixturePercentFilter(String shaderSource, float baseIntensity)
	{
		super(shaderSource, baseIntensity);
	}

	@Override
	public String getUniformName()
	{
		return "mixturePercent";
	};

}
