// Stand-in for the Weibo SDK's ImageObject: the shared picture; nothing is sent anywhere.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	// 图片只给真正的微博用
	public void setImageObject(Bitmap bitmap) {
	}
}
