/*
 * Holds app-wide settings in static fields and wraps the WebView CookieManager, so web pages and
 * HttpUtil share one cookie jar keyed by _webAddress. setCookie splits a header-style string on
 * semicolons and stores each trimmed pair. getCookie returns the pairs stored for that address, or
 * an empty string.
 */
package com.bralazo.mengwushe.utils;

import android.webkit.CookieManager;

/**
 * 公共设置: 服务器地址、登录状态、第三方登录的应用号, 以及 WebView 与 HttpUtil 共用的 cookie。
 */
public class CommUtilAndSet {

	// 服务器地址, 由系统属性 shop.server 设置 (默认商城自己的主机)
	public static String _webAddress = System.getProperty("shop.server", "https://www.shop.example/");
	/**
	 * These two copy _webAddress when the class loads. Changing _webAddress later does not change
	 * them, so each must be set on its own.
	 */
	public static String _webAddresslogin = _webAddress;
	public static String _webAddressupdatepic = _webAddress;
	// 微信登录主机地址, 由系统属性 wx.server 设置 (默认微信自己的主机)
	public static String _wxAddress = System.getProperty("wx.server", "https://api.weixin.qq.com/");

	// WebView 每次打开页面前是否清除缓存
	public static boolean _clearCache = false;

	// 登录状态 (SharedPreferences "loginstate")
	public static final int AUTO_LOGIN = 1;
	public static final int CANCEL_LOGIN = 2;

	// QQ
	public static final String AppId = "1104000000";
	// 微信
	public static final String wxAppId = "wx0000000000000000";
	public static final String wxAppSecret = "00000000000000000000000000000000";
	// 新浪微博
	public static final String wbAppKey = "1000000000";
	/**
	 * Built once at class load from the first _webAddress value. A later change to _webAddress
	 * does not reach it.
	 */
	public static final String wbcallbackpage = _webAddress + "phone/weibo/callback";
	public static final String wbSCOPE = "all";

	// 设置 cookie, 形如 "a=1; b=2"
	public static void setCookie(String cookie) {
		if (cookie == null || cookie.equals(""))
			return;
		CookieManager _manager = CookieManager.getInstance();
		for (String item : cookie.split(";")) {
			if (!item.trim().equals(""))
				_manager.setCookie(_webAddress, item.trim());
		}
	}

	public static String getCookie() {
		String _cookie = CookieManager.getInstance().getCookie(_webAddress);
		return _cookie == null ? "" : _cookie;
	}

	public static void clearCookie() {
		CookieManager.getInstance().removeAllCookie();
	}
}
