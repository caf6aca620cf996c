package net.calretor.android.framework.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * ImageUtil
 *
 */
public class ImageUtil {
	private Activity _activity = null;

	/**
	 * constructor
	 */
	public ImageUtil(Activity activity) {
		this._activity = activity;
	}

	/**
	 * convertDipsToPixcels
	 */
	public float convertDipsToPixcels(float dips) {
		// Stays 0 if the display metrics cannot be read.
		float pixcels = 0.0f;
		try {
			//画面情報の取得
			DisplayMetrics mMetrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
			//単位の変換
			float scaleDensity = mMetrics.density;
			// density leaves out the user's font scale; for example, 10 dips at 1.5 gives 15
			// pixels.
			pixcels = dips * scaleDensity;
		} catch (Exception ex) {
		}
		return pixcels;
	}
}
