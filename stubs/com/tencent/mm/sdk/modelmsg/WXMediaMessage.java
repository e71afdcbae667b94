// Stand-in for the WeChat SDK's WXMediaMessage: the shared message; nothing is sent anywhere.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}

	// 缩略图只给真正的微信用
	public void setThumbImage(Bitmap bitmap) {
	}
}
