/*
 * Decodes and saves picture files. decodeSampledBitmapFromFile reads only the bounds first and
 * asks calculateInSampleSize for a power-of-two reduction. It then decodes at that reduction.
 * getImageBitmap adds an exact proportional shrink through fit. saveBitmap writes JPEGs into dir,
 * creating it when needed.
 */
package com.belleren.baoyanghuitechnician.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理: sampled decoding and saving of the chat pictures, kept in dir.
 */
public class ImageUtils {
	/** 聊天图片目录 */
	public static String dir = Constant.myFilePath + "images";

	/**
	 * Decodes the file at about reqWidth x reqHeight (a power-of-two sample). Throws when there is
	 * no such file, so callers can fetch it instead.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
		// Checked up front because BitmapFactory.decodeFile returns null, rather than throwing,
		// for a file it cannot read.
		if (!new File(filePath).isFile()) {
			throw new IllegalArgumentException("no image file " + filePath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The second pass decodes the pixels at 1/inSampleSize of each side.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The picture at filePath fitted within width x height, keeping its proportions; null when
	 * there is no such file.
	 */
	public static Bitmap getImageBitmap(String filePath, int width, int height) {
		// Checked here too, so a missing file gives null instead of the decoder's exception.
		if (!new File(filePath).isFile()) {
			return null;
		}
		// Sampling keeps each side at least the requested size, so fit then shrinks the bitmap to
		// the exact box.
		Bitmap bitmap = decodeSampledBitmapFromFile(filePath, width, height);
		return fit(bitmap, width, height);
	}

	/**
	 * A copy of bitmap reduced by the sample that calculateInSampleSize gives for the size.
	 */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = bitmap.getWidth();
		options.outHeight = bitmap.getHeight();
		// outWidth and outHeight are filled by hand, as if the bounds had been decoded, to reuse
		// the sampling rule.
		int sample = calculateInSampleSize(options, reqWidth, reqHeight);
		if (sample <= 1) {
			// With no reduction, the same bitmap object comes back, not a copy.
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / sample),
				Math.max(1, bitmap.getHeight() / sample), true);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image already within the requested size on both sides keeps sample 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// The sample doubles while both halved sides, divided by it, still reach the request.
			// For example, 4000 x 3000 asked for 1000 x 750 has halves 2000 x 1500, which pass at
			// samples 1 and 2. The sample ends at 4, giving exactly 1000 x 750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Saves bitmap as a JPEG named fileName in dir and returns its path ("" when it fails).
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// If the folder cannot be made, the FileOutputStream below fails and the method
			// returns "".
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Uses quality 90 of 100; an existing file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The file name of a path, e.g. "/a/b/c.jpg" gives "c.jpg".
	 */
	public static String pathToFileName(String path) {
		// lastIndexOf gives -1 when there is no slash, so the whole path comes back.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		// Null and bitmaps already inside the box pass through unchanged; fit only shrinks, never
		// enlarges.
		if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit; for example, 1000 x 750 into 500 x 500 gives
		// scale 0.5 and 500 x 375.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
