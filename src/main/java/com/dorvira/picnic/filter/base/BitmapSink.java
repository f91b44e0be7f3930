package com.dorvira.picnic.filter.base;

import android.graphics.Bitmap;

/**
 * Takes the second input bitmap of a two-input filter.
 */
public interface BitmapSink {
	/**
	 * Supplies the second texture that the two-input filters blend over their main input.
	 */
	void setBitmap(Bitmap bitmap);

	/**
	 * Releases the bitmap given through setBitmap.
	 */
	void recycleBitmap();
}
