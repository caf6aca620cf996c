/*
 * Wraps one bitmap and hands out scaled copies of it. The factor form multiplies the current width
 * and height by the factor and passes the result to the pixel form, which rounds it and asks
 * Bitmap for a filtered copy.
 */
package net.calretor.android.framework.util;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * BitmapResizable
 *
 * Makes scaled copies of a bitmap. The source bitmap is left as it is; callers recycle it
 * themselves.
 */
public class BitmapResizable {
	private Bitmap _bitmap = null;

	/**
	 * constructor
	 *
	 * @param bitmap    the source bitmap
	 * @param activity  the screen the bitmap is for; sizes are in pixels, so it is not needed
	 */
	public BitmapResizable(Bitmap bitmap, Activity activity) {
		this._bitmap = bitmap;
	}

	/**
	 * Returns a new bitmap scaled to the given size in pixels.
	 */
	public Bitmap resize(float width, float height) {
		// Sizes are rounded to the nearest pixel, so 99.5 by 40.4 gives 100 by 40. A size that
		// rounds to zero or less makes createScaledBitmap throw IllegalArgumentException.
		return Bitmap.createScaledBitmap(this._bitmap, Math.round(width), Math.round(height), true);
	}

	/**
	 * Returns a new bitmap scaled by the given factor; 2.0 doubles width and height.
	 */
	public Bitmap resize(float factor) {
		// A 200 by 100 bitmap with factor 0.5 becomes 100 by 50.
		return resize(this._bitmap.getWidth() * factor, this._bitmap.getHeight() * factor);
	}
}
