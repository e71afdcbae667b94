// Stand-in for the Weibo SDK's WeiboException: the error type of its callbacks; the stand-in never throws one.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
