/*
 * Contract for filters that take an output size, an on/off switch and an intensity.
 */
package com.dorvira.picnic.filter.base;

public interface Adjustable
{
	void setSize(int width, int height);
	void setEnabled(boolean isEnabled);
	void setIntensity(float intensity);
	void setEnabledWithIntensity(boolean enabled, float intensity);
}
