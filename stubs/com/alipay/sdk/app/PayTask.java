// Stand-in for the Alipay SDK's PayTask: no Alipay service here; a payment answers unpaid (status 4000) unless a
// test sets another status with setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String _status = "4000";

	// 只给测试用：9000 付款成功，8000 结果确认中
	public static void setResultStatusForTest(String status) {
		_status = status;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + _status + "};memo={};result={" + orderInfo + "}";
	}
}
