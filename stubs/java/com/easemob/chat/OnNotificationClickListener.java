// Stand-in for the chat cloud SDK's notification click listener, written for this project.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
