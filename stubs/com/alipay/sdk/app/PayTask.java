// Stand-in for the Alipay SDK's PayTask: no Alipay service here; a payment answers unpaid (status 4000) unless a
// test sets another status with setResultStatusForTest; lastOrderForTest gives the order of the last payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String _status = "4000";
	private static String _order;

	// 只给测试用：9000 付款成功，8000 结果确认中
	public static void setResultStatusForTest(String status) {
		_status = status;
	}

	// 只给测试用：最近一次付款的订单
	public static String lastOrderForTest() {
		return _order;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		_order = orderInfo;
		return "resultStatus={" + _status + "};memo={};result={" + orderInfo + "}";
	}
}
