/*
 * Runs an Alipay payment. pay builds the order string, calls PayTask on a background thread, and
 * sends the raw result to a main-looper Handler. That handler picks one of the three
 * PayResultProcess callbacks based on the result status.
 */
package com.bralazo.mengwushe.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单，开线程付款，在主线程回结果
 */
public class Pay {

	// 商户号和收款账号
	public static final String PARTNER = "2088000000000000";
	public static final String SELLER = "pay@shop.example";

	private Activity _activity;

	public Pay(Activity activity) {
		_activity = activity;
	}

	public void pay(String subject, String detail, String money, String orderno,
			final PayResultProcess process) {
		// Each value is wrapped in double quotes and the pairs are joined with &, for example
		// out_trade_no="A1"&subject="Bag".
		final String _order = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER
				+ "\"&out_trade_no=\"" + orderno + "\"&subject=\"" + subject
				+ "\"&body=\"" + detail + "\"&total_fee=\"" + money + "\"";
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Status "9000" calls success, "8000" calls doubt, and anything else, including an
				// empty status, calls fail.
				String _status = resultStatus((String) msg.obj);
				if ("9000".equals(_status)) {
					process.success();
				} else if ("8000".equals(_status)) {
					// 结果确认中
					process.doubt();
				} else {
					process.fail();
				}
			}
		};
		// 开线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				String _result = new PayTask(_activity).pay(_order);
				handler.sendMessage(handler.obtainMessage(0, _result));
			}
		}).start();
	}

	// 取出 resultStatus={...} 里的值
	private static String resultStatus(String result) {
		// For example, "resultStatus={9000};memo={}" gives 9000. If no part matches, the result is
		// an empty string.
		for (String _part : result.split(";")) {
			if (_part.startsWith("resultStatus={") && _part.endsWith("}")) {
				return _part.substring("resultStatus={".length(), _part.length() - 1);
			}
		}
		return "";
	}

	public interface PayResultProcess {
		void success();

		void fail();

		void doubt();
	}
}
