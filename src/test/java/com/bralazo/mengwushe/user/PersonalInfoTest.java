/*
 * Checks the profile screen and the screens it opens: a picked head picture is uploaded for the
 * signed-in user, a file that is not a picture is refused, quit signs the user out, and the
 * nickname, sex and password forms work. startLoggedIn opens a server session and copies its
 * cookie into the preferences before the screen starts. aliceHead reads the user's current head
 * picture back from the server, so an upload can be checked from outside the app. pick answers the
 * chooser started by the headPic link with a content uri that serves the given bytes.
 */
package com.bralazo.mengwushe.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.HttpUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class PersonalInfoTest extends AppTestBase {

	private PersonalInfoActivity startLoggedIn() throws Exception {
		LoginTest.logIn(server.getAddress(), "alice", "123456");
		// Stores the session cookie in the preferences where the main screen puts it, so the
		// screen starts as if signed in.
		LoginTest.prefs().edit().putString("cookie", CommUtilAndSet.getCookie()).commit();
		return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
	}

	// alice's head picture as the server hands it out with her posts
	private String aliceHead() throws Exception {
		// The head picture is taken from blog 1's entry in the referral article list; null means
		// that blog was not listed.
		JSONArray list = new JSONObject(HttpUtil.getRequest(server.getAddress()
				+ "phone/blog/buyer/referral_articles")).getJSONObject("pagination").getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getInt("blogId") == 1)
				return list.getJSONObject(i).getString("headPic");
		return null;
	}

	// picks a file in the picture chooser that bralazo://headPic opens
	private void pick(PersonalInfoActivity info, byte[] file) {
		WebView web = info.findViewById(R.id.webView);
		clickLink(web, "bralazo://headPic");
		ShadowActivity.IntentForResult chooser = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		assertEquals("image/*", chooser.intent.getType());
		Uri uri = Uri.parse("content://media/external/images/1");
		// The supplier is registered before the result is delivered, because handling the result
		// opens the stream.
		shadowOf(info.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(file));
		shadowOf(info).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void pickedHeadPictureIsUploadedForTheUserAndThePageReloads() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A 600 x 400 JPEG is made with ImageIO so its size can be compared after the app resizes
		// it.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		String before = aliceHead();
		final PersonalInfoActivity info = startLoggedIn();
		final WebView web = info.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/user/buyer/profile", loaded(web));
		pick(info, jpg.toByteArray());
		// The upload runs in the background; a single reload marks its end.
		waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
		String head = aliceHead();
		// Comparing with the earlier value shows the server record changed.
		assertNotEquals(before, head);
		assertTrue(head, head.startsWith(server.getAddress() + "upload/"));
		// 600 x 400 is sampled down by 4 to stay under 216 x 216 pixels' worth
		BufferedImage sent = ImageIO.read(new URL(head));
		// 600 / 4 = 150 and 400 / 4 = 100, giving 15000 pixels, within 216 x 216 = 46656; sampling
		// by 2 (300 x 200 = 60000) would still be too many.
		assertEquals(150, sent.getWidth());
		assertEquals(100, sent.getHeight());
	}

	@Test
	public void pickedFileThatIsNoPictureIsRefused() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);// 如 Android: 不是图片时解码得 null
		String before = aliceHead();
		PersonalInfoActivity info = startLoggedIn();
		pick(info, "not a picture".getBytes("UTF-8"));
		// The app must show the format error, leave the page without a reload and leave the stored
		// head picture unchanged.
		assertEquals(info.getString(R.string.picformaterr), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf((WebView) info.findViewById(R.id.webView)).getReloadInvocations());
		assertEquals(before, aliceHead());
	}

	@Test
	@SuppressWarnings("removal")
	public void quitCancelsAutoLoginAndOpensLoginAndANewStartIsSignedOut() throws Exception {
		// AUTO_LOGIN is seeded so that the test can see quit change it.
		LoginTest.prefs().edit().putInt("loginstate", CommUtilAndSet.AUTO_LOGIN).commit();
		PersonalInfoActivity info = startLoggedIn();
		// quit ends the process (System.exit): on Java 17 a security manager can turn that into an exception
		SecurityManager saved = System.getSecurityManager();
		// checkPermission allows everything, so only checkExit throws, and it carries the exit
		// status in its message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			clickLink((WebView) info.findViewById(R.id.webView), "bralazo://quit");
			// Reached only if quit returned without calling System.exit.
			fail("quit did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the exit trap.
			System.setSecurityManager(saved);
		}
		// Before exiting, quit sets loginstate to CANCEL_LOGIN and opens login.
		assertEquals(CommUtilAndSet.CANCEL_LOGIN, LoginTest.prefs().getInt("loginstate", 0));
		assertEquals(LoginActivity.class.getName(), started(info).getComponent().getClassName());
		// 进程已结束: 内存里的 cookie 没有了, 重新启动只剩 SharedPreferences 里保存的
		CookieManager.getInstance().removeAllCookies(null);
		// A fresh start under CANCEL_LOGIN must not sign in again, so the server reports no buyer
		// for the cookies that remain.
		Robolectric.buildActivity(MainActivity.class).setup();
		String buyer = HttpUtil.getRequest(server.getAddress() + "phone/blog/buyer/isBuyer");
		assertFalse(buyer, new JSONObject(buyer).getBoolean("success"));
	}

	@Test
	public void profileLinksOpenTheirScreens() throws Exception {
		PersonalInfoActivity info = startLoggedIn();
		WebView web = info.findViewById(R.id.webView);
		// Each row pairs a profile link with the screen it must open; the link is used as the
		// assertion message so a failure names it.
		Object[][] links = { { "bralazo://nickname", ModifiNickNameActivity.class },
				{ "bralazo://infosex", ModifiSexActivity.class },
				{ "bralazo://editpwd", ModifiPasswordActivity.class },
				{ "bralazo://address", PersonalAddressActivity.class },
				{ "bralazo://mycoupon", CouponActivity.class }, { "bralazo://myemail", MaillistActivity.class },
				{ "bralazo://myfollowers", BlogFansActivity.class },
				{ "bralazo://myfollower", AttentionsActivity.class } };
		for (Object[] link : links) {
			assertTrue(clickLink(web, (String) link[0]));
			assertEquals((String) link[0], ((Class<?>) link[1]).getName(),
					started(info).getComponent().getClassName());
		}
	}

	@Test
	public void nicknameSexAndPasswordScreensLoadTheirPagesAndCloseOnSuccess() throws Exception {
		// Each row gives a screen, its page under phone/user/buyer/, and the link that closes it.
		Object[][] screens = { { ModifiNickNameActivity.class, "nickname", "bralazo://nicknamesuccess" },
				{ ModifiSexActivity.class, "infosex", "bralazo://sexsuccess" },
				{ ModifiPasswordActivity.class, "editPwd", "bralazo://editpwdsuccess" } };
		for (int i = 0; i < screens.length; i++) {
			Object[] s = screens[i];
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			WebView web = a.findViewById(R.id.webView);
			assertEquals(server.getAddress() + "phone/user/buyer/" + s[1], loaded(web));
			clickLink(web, (String) screens[(i + 1) % screens.length][2]);// 别的页面的完成指令
			assertFalse(a.isFinishing());
			clickLink(web, (String) s[2]);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void failedPasswordChangeToastsAndShowsTheFormAgain() throws Exception {
		ModifiPasswordActivity a = Robolectric.buildActivity(ModifiPasswordActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webView);
		clickLink(web, "bralazo://editpwdfalse");
		// The form page is loaded again and the screen stays open for another attempt.
		assertEquals("密码修改失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(server.getAddress() + "phone/user/buyer/editPwd", loaded(web));
		assertFalse(a.isFinishing());
	}
}
