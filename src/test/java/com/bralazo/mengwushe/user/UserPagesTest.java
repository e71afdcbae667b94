package com.bralazo.mengwushe.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.blog.OtherBlogIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserPagesTest extends AppTestBase {

	/**
	 * A null intent gives the screen no data; the mail test instead passes the intent the list
	 * started, so data flows from one screen to the next.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.webView);
	}

	@Test
	public void registerAndFindPasswordCloseOnTheirOwnSuccess() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		assertEquals(server.getAddress() + "phone/user/register", loaded(web(register)));
		// Registration and password recovery each ignore the other's success link, so only their
		// own link closes them.
		clickLink(web(register), "bralazo://findpwdsuccess");
		assertFalse(register.isFinishing());
		clickLink(web(register), "bralazo://registersuccess");
		assertTrue(register.isFinishing());

		FindPasswordActivity find = start(FindPasswordActivity.class, null);
		assertEquals(server.getAddress() + "phone/user/find_pwd_1", loaded(web(find)));
		clickLink(web(find), "bralazo://registersuccess");
		assertFalse(find.isFinishing());
		clickLink(web(find), "bralazo://findpwdsuccess");
		assertTrue(find.isFinishing());
	}

	@Test
	public void couponsListAndGetCouponPages() throws Exception {
		CouponActivity coupons = start(CouponActivity.class, null);
		assertEquals(server.getAddress() + "phone/user/buyer/coupon_list", loaded(web(coupons)));
		// The coupon_list link starts the screen for getting coupons rather than loading a page.
		clickLink(web(coupons), "bralazo://coupon_list");
		assertEquals(GetCouponActivity.class.getName(), started(coupons).getComponent().getClassName());

		GetCouponActivity get = start(GetCouponActivity.class, null);
		assertEquals(server.getAddress() + "phone/user/coupon_list", loaded(web(get)));
		// findpwd2 loads the second recovery page into the same web view instead of starting a
		// screen.
		clickLink(web(get), "bralazo://findpwd2");
		assertEquals(server.getAddress() + "phone/user/find_pwd_2", loaded(web(get)));
	}

	@Test
	public void mailListOpensAMailAndTheMailGoesBack() throws Exception {
		MaillistActivity mails = start(MaillistActivity.class, null);
		assertEquals(server.getAddress() + "phone/user/buyer/mail_list", loaded(web(mails)));
		// A deleted mail reloads the list exactly once.
		clickLink(web(mails), "bralazo://myemaildelsuccess");
		assertEquals(1, shadowOf(web(mails)).getReloadInvocations());
		clickLink(web(mails), "bralazo://mail_detail?12");
		Intent detail = started(mails);
		assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The query after '?' is passed on as a bare id, without a key.
		assertEquals("12", detail.getStringExtra("data"));

		MailDetailActivity mail = start(MailDetailActivity.class, detail);
		// The mail id is placed inside the page path.
		assertEquals(server.getAddress() + "phone/user/buyer/12/mail_detail", loaded(web(mail)));
		clickLink(web(mail), "bralazo://myemail");
		assertTrue(mail.isFinishing());
	}

	@Test
	public void fansAndAttentionsOpenTheOtherBlog() throws Exception {
		BlogFansActivity fans = start(BlogFansActivity.class, null);
		assertEquals(server.getAddress() + "phone/blog/buyer/my_fans", loaded(web(fans)));
		// Both lists pass the othersindex query, the other blog's id, to the other blog screen.
		clickLink(web(fans), "bralazo://othersindex?3");
		Intent other = started(fans);
		assertEquals(OtherBlogIndexActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("3", other.getStringExtra("data"));

		AttentionsActivity attentions = start(AttentionsActivity.class, null);
		assertEquals(server.getAddress() + "phone/blog/buyer/my_attentions", loaded(web(attentions)));
		clickLink(web(attentions), "bralazo://othersindex?1");
		assertEquals("1", started(attentions).getStringExtra("data"));
	}
}
