package com.bralazo.mengwushe.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.WebView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.BindLoginActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WeChatLoginTest extends AppTestBase {

	// 从登录页点微信登录, 走完微信替身和登录主机替身, 返回 WXEntryActivity 打开的下一个页面
	private Intent signIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickLink((WebView) login.findViewById(R.id.webView), "bralazo://weixinlogin");
		Intent wx = started(login);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
		assertTrue(login.isFinishing());
		// The next page is started only after the exchange with the host, so waitFor polls
		// started(entry). The one-element array lets the lambda keep the intent it found.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(entry)) != null);
		assertTrue(entry.isFinishing());
		return next[0];
	}

	@Test
	public void weChatLoginOpensMainWhenBoundAndBindingOtherwise() throws Exception {
		Intent main = signIn();// WX0001 绑定了 cathy
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A bound account arrives at MainActivity with a JSESSIONID cookie string as its data
		// extra.
		assertTrue(main.getStringExtra("data"), main.getStringExtra("data").startsWith("JSESSIONID="));
		// WX0002 is bound to no user, so the same flow ends on BindLoginActivity, with the WeChat
		// profile and openid as form data.
		server.getWeChat().account = "WX0002";
		Intent bind = signIn();
		assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
		String data = bind.getStringExtra("data");
		assertTrue(data, data.matches("nickname=小萌&gender=女&province=浙江&type=2&token=\\w+&openid=WX0002"));
		// the nickname is kept as WeChat gives it
		((Map<String, String[]>) ReflectionHelpers.getField(server.getWeChat(), "_accounts")).put("WX0003",
				new String[] { "C++ 100%", "1", "上海" });
		server.getWeChat().account = "WX0003";
		data = signIn().getStringExtra("data");
		assertTrue(data, data.startsWith("nickname=C++ 100%&gender=男&province=上海&type=2&token="));
	}

	/** A refused token exchange says so and goes back to the login page. */
	@Test
	public void failedTokenExchangeToastsAndOpensLogin() throws Exception {
		server.getWeChat().account = "WX9999";
		assertEquals(LoginActivity.class.getName(), signIn().getComponent().getClassName());
		// ShadowToast keeps only the text of the latest toast, so this checks that loadingerr was
		// the last one shown.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loadingerr),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedWeChatAuthToastsAndCloses() throws Exception {
		Intent denied = new Intent().putExtra("wx_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED)
				.putExtra("wx_transaction", "login");
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, denied).setup().get();
		assertEquals(wx.getString(R.string.wxcallrefused), ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}
}
