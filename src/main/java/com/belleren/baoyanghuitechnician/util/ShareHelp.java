/*
 * A lazily created single instance, holding no state, that opens the system chooser for a
 * plain-text share.
 */
package com.belleren.baoyanghuitechnician.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享: hands the text and the image link to the apps that take a share (ACTION_SEND).
 */
public class ShareHelp {
	private static ShareHelp shareHelp;

	public static ShareHelp getShareHelp() {
		if (shareHelp == null) {
			shareHelp = new ShareHelp();
		}
		return shareHelp;
	}

	public void share(Activity activity, String content, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The image goes as a link inside the text, after a space, not as an attached file.
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + imageUrl);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
