/*
 * Turns picture files into single-line Base64 text for messages, and decodes such text back into a
 * bitmap. Both directions return "" or null instead of throwing.
 */
package com.belleren.baoyanghuitechnician.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * 消息图片编码: a picture file as Base64 text, and back to a bitmap.
 */
public class MsgUitl {

	public static String Bitmap2StrByBase64(File file) {
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop goes on until the array is full
			// or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			in.close();
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The bitmap in Base64 text, or null when the text holds none.
	 */
	public static Bitmap stringtoBitmap(String string) {
		try {
			byte[] data = Base64.decode(string, Base64.DEFAULT);
			// decodeByteArray gives null for bytes that are not an image; bad Base64 throws and is
			// caught.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
