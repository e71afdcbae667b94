// Stand-in for the QQ sign-in SDK's IUiListener: the callback that the stand-in Tencent and UserInfo answer.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
