package com.bralazo.mengwushe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.HttpUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Each test gets a fresh shop server replacement on 127.0.0.1 and points the app's addresses at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ShopServer server;

	@Before
	public void startServer() {
		// Port 0 takes any free port.
		server = ShopServer.start(0);
		// All four are set because the login and upload addresses were copied at class load and do
		// not follow _webAddress.
		CommUtilAndSet._webAddress = server.getAddress();
		CommUtilAndSet._webAddresslogin = server.getAddress();
		CommUtilAndSet._webAddressupdatepic = server.getAddress();
		CommUtilAndSet._wxAddress = server.getAddress();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (server replies arrive on background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// This gives up after 10 s, polling every 20 ms. Each pass runs the main looper, where
		// background results are posted.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Signs in through the app's own HttpUtil, which keeps the server's cookie. */
	public static void login(String name, String password) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("password", password);
		// The stored Set-Cookie makes later HttpUtil requests and WebViews signed in.
		HttpUtil.postloginRequest(CommUtilAndSet._webAddress + "phone/buyer_logon", map);
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity activity) {
		// Each call takes one started intent off the queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The URL a WebView was last told to load. */
	public static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Hands the page's link to the WebView's client, as the page would. */
	public static boolean clickLink(WebView web, String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** All visible texts under a view, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible and gone views are skipped along with their subtrees. Texts are joined with "
		// | ", which the tests match on.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
