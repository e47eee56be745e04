// Replacement of the xUtils 2 library for this project: BitmapUtils, of which the app only creates instances.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	/**
	 * Does nothing, unlike xUtils, which sets up image caches.
	 */
	public BitmapUtils(Context context) {
	}
}
