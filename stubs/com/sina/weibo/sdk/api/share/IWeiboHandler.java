// Stand-in for the Weibo SDK's IWeiboHandler: Response is what handleWeiboResponse calls back.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
