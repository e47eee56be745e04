/*
 * Image display helpers for two loader libraries. It builds Universal Image Loader options around
 * one default resource and keeps one xUtils BitmapUtils for the whole process. It also supplies
 * the two ways a loaded or failed image goes into an ImageView.
 */
package com.belleren.baoyanghuitechnician.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示配置: the image loader options with a default picture, the shared BitmapUtils and the
 * display of loaded or failed images.
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	/**
	 * The default picture shows while loading, for an empty link and when loading fails.
	 */
	public static DisplayImageOptions getDisplayImageOptions(Context context, int defaultResId) {
		return getDisplayImageOptions(context, true, defaultResId);
	}

	/**
	 * @param showOnLoading false leaves the view as it is while loading (the default picture then
	 *            shows only for an empty link or a failure)
	 */
	public static DisplayImageOptions getDisplayImageOptions(Context context, boolean showOnLoading,
			int defaultResId) {
		// Every option set caches in memory and on disk and decodes as RGB_565, two bytes per
		// pixel with no alpha channel.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (showOnLoading) {
			builder.showImageOnLoading(defaultResId);
		}
		return builder.build();
	}

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// The application context is kept rather than the caller's, so the shared instance
			// holds no activity. The first caller creates it, and later contexts are ignored.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	public static void failedDefaultDisplay(ImageView imageView, Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	/**
	 * Fades the bitmap in over 300 ms.
	 */
	public static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// The transparent first layer makes the bitmap fade in from nothing, not over the previous
		// image.
		TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(300);
	}
}
