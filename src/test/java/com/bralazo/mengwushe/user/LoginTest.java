/*
 * Drives the login, binding and registration screens against the test server. It checks how a
 * successful sign-in saves the account and passes the session cookie to the main screen as its
 * "data". prefs reads the shared preferences file the app writes, logIn performs the server login
 * directly so that a session exists in the cookie store, and next waits for screens started after
 * background work. QQ and Weibo sign-in are steered through static test fields on the SDK classes,
 * which each test saves and restores so that one account choice does not reach another test.
 */
package com.bralazo.mengwushe.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.HttpUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {

	/**
	 * The "mengws" file holds name, password, loginstate and cookie, which tests seed before
	 * starting screens or read afterwards.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mengws", Context.MODE_PRIVATE);
	}

	/** Logs in as the page (or a test) would: the server's cookie lands in the shared cookie store. */
	static void logIn(String address, String name, String password) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("password", password);
		// The response is ignored; only the cookie left behind by the call matters.
		HttpUtil.postloginRequest(address + "phone/buyer_logon", map);
	}

	static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Waits for the screen the activity starts next and returns it. */
	static Intent next(final LoginActivity a) throws Exception {
		// Saved-account and third-party sign-in start the next screen only after a server round
		// trip, so the peek is polled until something has been started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return started(a);
	}

	@Test
	public void loginPageSavesTheAccountAndOpensMainWithTheCookie() throws Exception {
		LoginActivity login = start();
		WebView web = login.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/user/login", loaded(web));
		// The link carries the name and password separated by a comma; the screen answers by
		// running the page's login() script.
		assertTrue(clickLink(web, "bralazo://loginPassdata?alice,123456"));
		assertEquals("javascript:login()", loaded(web));
		// the password is not written to the log
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("123456"));
		// Opens the server session here so that a JSESSIONID cookie exists when the success link
		// below reads it.
		logIn(server.getAddress(), "alice", "123456");

		clickLink(web, "bralazo://loginresult?data={\"success\":false}");
		// A failed result starts nothing and leaves the page open for another try.
		assertNull(started(login));
		assertFalse(login.isFinishing());

		clickLink(web, "bralazo://loginresult?data={\"success\":true}");
		// Success stores the name and password and sets loginstate to AUTO_LOGIN, the state the
		// saved-account tests seed to sign in without the page.
		assertEquals("alice", prefs().getString("name", ""));
		assertEquals("123456", prefs().getString("password", ""));
		assertEquals(CommUtilAndSet.AUTO_LOGIN, prefs().getInt("loginstate", 0));
		Intent main = started(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		String cookie = main.getStringExtra("data");
		// The cookie is passed as the main screen's data and must be the JSESSIONID session.
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));
		assertTrue(login.isFinishing());

		// Creating the main screen from this intent is what stores the cookie under "cookie" in
		// the preferences.
		Robolectric.buildActivity(MainActivity.class, main).create();
		assertEquals(cookie, prefs().getString("cookie", ""));
	}

	@Test
	public void loginPageOpensFindPasswordAndRegister() throws Exception {
		LoginActivity login = start();
		clickLink((WebView) login.findViewById(R.id.webView), "bralazo://findpwd1");
		assertEquals(FindPasswordActivity.class.getName(), started(login).getComponent().getClassName());
		login.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void savedAccountSignsInAgainThroughTheServer() throws Exception {
		// commit writes synchronously, so the values are on disk before the screen reads them.
		prefs().edit().putString("name", "alice").putString("password", "123456")
				.putInt("loginstate", CommUtilAndSet.AUTO_LOGIN).commit();
		LoginActivity login = start();
		// With AUTO_LOGIN and the right password, the screen signs in through the server by itself
		// and opens main.
		Intent main = next(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getStringExtra("data").startsWith("JSESSIONID="));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongSavedPasswordFallsBackToTheLoginPage() throws Exception {
		prefs().edit().putString("name", "alice").putString("password", "wrong")
				.putInt("loginstate", CommUtilAndSet.AUTO_LOGIN).commit();
		final LoginActivity login = start();
		// The web view may exist only after the failed sign-in returns, so the test waits for it
		// before checking the page.
		waitFor(() -> login.findViewById(R.id.webView) != null);
		assertEquals(server.getAddress() + "phone/user/login", loaded((WebView) login.findViewById(R.id.webView)));
		assertNull(started(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqSignInOpensMainWhenBoundAndBindingOtherwise() throws Exception {
		// The static open id decides which account the QQ stub reports; the original value is put
		// back in finally.
		String openid = Tencent.accountOpenId;
		try {
			// QQ0001 is an account the server already knows, so sign-in opens main with a session.
			Tencent.accountOpenId = "QQ0001";
			LoginActivity login = start();
			clickLink((WebView) login.findViewById(R.id.webView), "bralazo://qqlogin");
			Intent main = next(login);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertTrue(main.getStringExtra("data").startsWith("JSESSIONID="));

			// QQ9999 is not bound, so the screen opens binding with the profile and token as its
			// data, with type=1 for QQ.
			Tencent.accountOpenId = "QQ9999";
			login = start();
			clickLink((WebView) login.findViewById(R.id.webView), "bralazo://qqlogin");
			Intent bind = next(login);
			assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
			assertEquals("nickname=qquser&gender=男&province=广东&type=1&token=qq_token_1&openid=QQ9999",
					bind.getStringExtra("data"));
			assertTrue(login.isFinishing());
		} finally {
			Tencent.accountOpenId = openid;
		}
	}

	@Test
	public void weiboSignInOpensMainWhenBoundAndBindingOtherwise() throws Exception {
		String uid = SsoHandler.accountUid;
		try {
			// 1234567890 is bound and opens main; 1000001 below is not, so it goes to binding with
			// type=3.
			SsoHandler.accountUid = "1234567890";
			LoginActivity login = start();
			clickLink((WebView) login.findViewById(R.id.webView), "bralazo://sinalogin");
			Intent main = next(login);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertTrue(main.getStringExtra("data").startsWith("JSESSIONID="));

			SsoHandler.accountUid = "1000001";
			login = start();
			clickLink((WebView) login.findViewById(R.id.webView), "bralazo://sinalogin");
			Intent bind = next(login);
			assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
			assertEquals("nickname=wbuser&gender=m&province=44&type=3&token=wb_token_1&openid=1000001",
					bind.getStringExtra("data"));
		} finally {
			SsoHandler.accountUid = uid;
		}
	}

	@Test
	public void bindAndRegisterPagesOpenMainWithTheCookie() throws Exception {
		String data = "nickname=qquser&type=1&token=t1&openid=QQ9999";
		final BindLoginActivity bind = Robolectric.buildActivity(BindLoginActivity.class,
				new Intent().putExtra("data", data)).setup().get();
		WebView register = bind.findViewById(R.id.webView);
		// The binding screen first shows registration and appends the incoming data unchanged to
		// appRegister.do.
		assertEquals(server.getAddress() + "appRegister.do?" + data, loaded(register));
		bind.findViewById(R.id.headTab2).performClick();
		// The second tab swaps in a new web view, so the test waits until the view it finds
		// differs from the registration one.
		waitFor(() -> bind.findViewById(R.id.webView) != null
				&& bind.findViewById(R.id.webView) != register);
		WebView binding = bind.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "appbind.do?" + data, loaded(binding));

		// Puts a session in the cookie store, which a successful bind passes on to main.
		logIn(server.getAddress(), "alice", "123456");
		clickLink(binding, "bralazo://bindresult?info=%E5%A4%B1%E8%B4%A5");// 失败
		assertNull(started(bind));
		clickLink(binding, "bralazo://bindresult?info=%E6%88%90%E5%8A%9F");// 成功
		Intent main = started(bind);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The data is exactly the cookie the store holds.
		assertEquals(CommUtilAndSet.getCookie(), main.getStringExtra("data"));
		assertTrue(bind.isFinishing());

		clickLink(register, "bralazo://registerresult?info=%E7%99%BB%E5%BD%95%E6%88%90%E5%8A%9F");// 登录成功
		// A success result from the registration page also opens main with a session cookie, even
		// after the bind success has finished the screen.
		assertTrue(started(bind).getStringExtra("data").startsWith("JSESSIONID="));
	}
}
