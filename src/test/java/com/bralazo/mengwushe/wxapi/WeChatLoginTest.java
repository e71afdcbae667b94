package com.bralazo.mengwushe.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.WebView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatLoginTest extends AppTestBase {

	@Test
	public void weChatLoginClosesLoginAndAsksWeChatForTheToken() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickLink((WebView) login.findViewById(R.id.webView), "bralazo://weixinlogin");
		Intent wx = started(login);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());

		// WeChat's own host is not reachable here: record what is asked of it and refuse before any connection
		final List<URI> asked = new CopyOnWriteArrayList<URI>();
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getHost().equals("127.0.0.1"))
					return List.of(Proxy.NO_PROXY);
				asked.add(uri);
				throw new IllegalStateException("offline");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
			assertTrue(login.isFinishing());
			waitFor(() -> !asked.isEmpty());
		} finally {
			ProxySelector.setDefault(saved);
		}
		String token = asked.get(0).toString();
		assertTrue(token, token.startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?"));
		assertTrue(token, token.contains("&code=" + wx.getStringExtra("wx_code") + "&"));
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
