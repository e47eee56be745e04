// Stand-in for the chat cloud SDK's callback interface (com.easemob.EMCallBack), written for this project.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
