package com.bralazo.mengwushe.shopcart;

import com.bralazo.mengwushe.R;

/*
 * 订单支付页面: 订单列表的 bralazo://topay 打开, 与结算页相同的处理, bralazo://zfbpay 调用支付宝
 */
public class PayActivity extends CheckOutActivity {
	{
		// An instance initializer runs after CheckOutActivity's constructor, so these values are
		// only in place from onCreate on.
		_layout=R.layout.activity_pay;
		_page="phone/buyer/order/pay?";
	}
}
