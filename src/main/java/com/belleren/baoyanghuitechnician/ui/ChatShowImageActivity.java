/*
 * Shows one chat image full screen. It decodes the file named by the "thumbPicPath" extra into the
 * ImageView, and PhotoViewAttacher adds pinch zoom and panning to that view until onDestroy
 * releases it.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.ImageUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 聊天图片查看
 */
@ContentView(R.layout.activity_chat_image_detail)
public class ChatShowImageActivity extends Activity {
	@ViewInject(R.id.imageview)
	private ImageView imageview;
	String thumbPicPath;

	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {

		findViewById(R.id.title1_txt).setVisibility(View.GONE);

		thumbPicPath = getIntent().getStringExtra("thumbPicPath");

		if (!TextUtils.isEmpty(thumbPicPath)) {
			try {
				// Decoded through ImageUtils with 1024 by 768 as the target size; if decoding
				// throws, the view is simply left empty.
				Bitmap bm = ImageUtils.decodeSampledBitmapFromFile(thumbPicPath, 1024, 768);
				imageview.setImageBitmap(bm);
			} catch (Exception e) {
			}

		}
		// Attached even when there is no path or decoding failed, so onDestroy always has an
		// attacher to clean up.
		mAttacher = new PhotoViewAttacher(imageview);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
	}
}
