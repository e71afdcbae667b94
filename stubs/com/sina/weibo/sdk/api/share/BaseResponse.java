// Stand-in for the Weibo SDK's BaseResponse: a share's result code.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
