// Stand-in for the chat cloud SDK's entry point (EMChat), written for this project.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	Context appContext;
	boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
