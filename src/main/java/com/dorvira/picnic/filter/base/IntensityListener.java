/*
 * Receives an intensity value; MixtureFilter implements it to drive its mix uniform.
 */
package com.dorvira.picnic.filter.base;

public interface IntensityListener {
	void setIntensity(float intensity);
}
