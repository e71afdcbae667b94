// Stand-in for the Weibo SDK's ErrorInfo: an OpenAPI error message, shown as it came.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {

	private String _message;

	public static ErrorInfo parse(String message) {
		ErrorInfo _info = new ErrorInfo();
		_info._message = message;
		return _info;
	}

	@Override
	public String toString() {
		return String.valueOf(_message);
	}
}
