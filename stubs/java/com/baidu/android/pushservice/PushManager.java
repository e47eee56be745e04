// Stand-in for the push service's PushManager, written for this project. There is no push service
// here: the tags the app sets (its region ids) are kept in memory.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static final List<String> tags = new ArrayList<String>();

	/**
	 * Unlike the push SDK, nothing is sent and no result is reported.
	 */
	public static synchronized void setTags(Context context, List<String> newTags) {
		if (newTags == null) {
			return;
		}
		for (String tag : newTags) {
			if (tag != null && !tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}
}
