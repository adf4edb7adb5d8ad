// Stand-in for the Easemob (环信) chat SDK's EMCallBack: the result of a login or a send.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
