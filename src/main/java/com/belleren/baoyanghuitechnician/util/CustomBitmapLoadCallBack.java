/*
 * Image-loading callback for xUtils that shows a fixed default drawable while an image loads and
 * again if loading fails. On success it either fades the bitmap in through BitmapHelp or places it
 * with a custom image matrix, a choice fixed at construction by isFadeIn.
 */
package com.belleren.baoyanghuitechnician.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 自定义图片加载完成回调接口
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
	private Context mContext;
	private Drawable defaultDrawable;
	/**
	 * Defaults to true, so only the second constructor can select the matrix path.
	 */
	private boolean isFadeIn = true;

	public CustomBitmapLoadCallBack(Context context, int res_id) {
		this.mContext = context;
		this.defaultDrawable = context.getResources().getDrawable(res_id);
	}

	public CustomBitmapLoadCallBack(Context context, int res_id,
			boolean isfadein) {
		this.mContext = context;
		this.defaultDrawable = context.getResources().getDrawable(res_id);
		isFadeIn = isfadein;
	}

	public CustomBitmapLoadCallBack(Context context, Drawable drawable) {
		this.mContext = context;
		this.defaultDrawable = drawable;
	}

	/**
	 * 加载中
	 */
	@Override
	public void onLoading(ImageView container, String uri,
			BitmapDisplayConfig config, long total, long current) {
		BitmapHelp.failedDefaultDisplay(container, defaultDrawable);
	}

	/**
	 * 加载完成
	 */
	@Override
	public void onLoadCompleted(ImageView container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

		if (isFadeIn) {
			BitmapHelp.fadeInDisplay(container, bitmap);
		} else {
			int ivh = container.getLayoutParams().height;
			int ivw = container.getLayoutParams().width;
			// The sizes of the new bitmap, not of the placeholder still shown from onLoading.
			int dh = bitmap.getHeight();
			int dw = bitmap.getWidth();
			Log.e("test", "iv height:" + container.getLayoutParams().height);
			Log.e("test", "iv width:" + container.getLayoutParams().width);
			// scale 部分
			Matrix matrix = new Matrix();
			// Moves the bitmap centre to the origin, scales both axes by view width over bitmap
			// width, then moves it to the view centre: a 400x300 bitmap in a 200x200 view is
			// scaled by 0.5 to 200x150 and centred, leaving 25 px above and below. The layout
			// params must hold pixel sizes, and the matrix only takes effect when the ImageView
			// scale type is MATRIX.
			matrix.preTranslate(-dw / 2.0F, -dh / 2.0F);
			matrix.postScale((float) ivw / dw, (float) ivw / dw);
			matrix.postTranslate(ivw / 2.0F, ivh / 2.0F);
			container.setImageMatrix(matrix);
			container.setImageBitmap(bitmap);
		}
	}

	/**
	 * 加载失败
	 */
	@Override
	public void onLoadFailed(ImageView container, String uri,
			Drawable drawable) {
		super.onLoadFailed(container, uri, drawable);
		// Runs after the superclass handling, so the default drawable is what stays shown.
		BitmapHelp.failedDefaultDisplay(container, defaultDrawable);
	}
}
