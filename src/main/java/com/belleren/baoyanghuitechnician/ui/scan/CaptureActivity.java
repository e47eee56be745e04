/*
 * Starts the system camera as soon as it opens and again on restart_preview, then decodes the
 * returned bitmap with ZXing's MultiFormatReader. A successful read finishes with the text as
 * "code"; a failed read shows a toast and keeps the screen open for another shot.
 */
package com.belleren.baoyanghuitechnician.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫: takes a picture with the camera app, reads the verify code in it and hands it back to
 * the caller as the extra "code" with RESULT_OK.
 */
public class CaptureActivity extends Activity {

	private static final int takePictureRequest = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		findViewById(R.id.restart_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		takePicture();
	}

	private void takePicture() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), takePictureRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a missing result intent leaves the screen as it is.
		if (requestCode != takePictureRequest || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Without EXTRA_OUTPUT the camera app returns only a small preview bitmap in the "data"
		// extra, so decoding works on that low-resolution image.
		String code = decode((Bitmap) data.getExtras().get("data"));
		if (code == null) {
			Toast.makeText(this, "未识别到核销码，请重新拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("code", code));
		finish();
	}

	/** The text of the bar code or QR code in the picture, or null when none is found. */
	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB pixels row by row, with a stride equal to the width, as RGBLuminanceSource expects.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns the luminance into black and white; decode throws when no code
			// is found, and that is mapped to null.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
