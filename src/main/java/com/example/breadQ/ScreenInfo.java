package com.example.breadQ;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the screen an activity shows on, in pixels.
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
