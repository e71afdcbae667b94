/*
 * Tests the blog detail screen, its share popup, the author's index and the buyer application
 * page. detail() keeps the ActivityController so that a test can later hand the screen a new
 * intent. share() routes the share link, takes the newest popup from the application shadow and
 * taps one of its icons. Each test then checks the intent that was started, or the toasts, logs or
 * stored token.
 */
package com.bralazo.mengwushe.blog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BlogTest extends AppTestBase {

	private ActivityController<BlogDetailActivity> detail(String id) {
		return Robolectric.buildActivity(BlogDetailActivity.class,
				new Intent().putExtra("data", id)).setup();
	}

	private static WebView web(android.app.Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	/** The share link opens the share popup; a tap on one of its icons shares. */
	private static void share(BlogDetailActivity a, int icon) {
		assertTrue(clickLink(web(a), "bralazo://share"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(icon).performClick();
	}

	@Test
	public void detailLoadsThePostAndHandlesItsLinks() throws Exception {
		BlogDetailActivity a = detail("2").get();
		// The post id sits in the path: data "2" gives phone/blog/buyer/2/article_detail.
		assertEquals(server.getAddress() + "phone/blog/buyer/2/article_detail", loaded(web(a)));
		// the author's index, with the link's query as its "data"
		assertTrue(clickLink(web(a), "bralazo://othersindex?3"));
		Intent i = started(a);
		assertEquals(OtherBlogIndexActivity.class.getName(), i.getComponent().getClassName());
		// The whole query after the question mark becomes the extra, so othersindex?3 passes "3".
		assertEquals("3", i.getStringExtra("data"));
		assertTrue(clickLink(web(a), "bralazo://addCommentsuccess"));
		assertEquals(a.getString(R.string.addcommentsuccess), ShadowToast.getTextOfLatestToast());
		// other bralazo links are swallowed; web links are left to the WebView
		assertTrue(clickLink(web(a), "bralazo://unknown"));
		assertFalse(clickLink(web(a), server.getAddress() + "phone/shop/shop"));
		assertNull(started(a));
	}

	@Test
	public void shareToWeChatIsAnsweredByTheWxEntryScreen() {
		BlogDetailActivity a = detail("2").get();
		share(a, R.id.wximg);
		Intent i = started(a);
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		// not a login response: the entry screen just closes
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, i).create().get();
		assertTrue(wx.isFinishing());
	}

	@Test
	public void shareToWeiboSignsInAndGetsTheResponse() {
		ActivityController<BlogDetailActivity> c = detail("2");
		BlogDetailActivity a = c.get();
		share(a, R.id.wbimg);
		// no token yet: the one the share signs in with is kept
		assertEquals("wb_token_1", AccessTokenKeeper.readAccessToken(a).getToken());
		// Sign-in answers by starting the detail screen again. newIntent hands that intent back to
		// the same instance, whose handling logs under the ERR_OK tag.
		Intent back = started(a);
		assertEquals(BlogDetailActivity.class.getName(), back.getComponent().getClassName());
		c.newIntent(back);
		assertFalse(ShadowLog.getLogsForTag("WBConstants.ErrorCode.ERR_OK").isEmpty());
		// the cancel button closes the popup
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void authorIndexOpensTheirPostsAndLikes() {
		OtherBlogIndexActivity a = Robolectric.buildActivity(OtherBlogIndexActivity.class,
				new Intent().putExtra("data", "3")).setup().get();
		// Author "3" gives phone/user/buyer/3/index; the links below pass only the value of id,
		// without the id= part.
		assertEquals(server.getAddress() + "phone/user/buyer/3/index", loaded(web(a)));
		assertTrue(clickLink(web(a), "bralazo://myblogarticle?id=3"));
		Intent i = started(a);
		assertEquals(OtherBlogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("data"));
		assertTrue(clickLink(web(a), "bralazo://myfavorite?id=2"));
		i = started(a);
		assertEquals(OtherFavoriteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("data"));
	}

	@Test
	public void applyPageOpensPublishOnSuccessOnly() {
		ApplybuyerActivity a = Robolectric.buildActivity(ApplybuyerActivity.class).setup().get();
		assertEquals(server.getAddress() + "phone/blog/buyer/apply", loaded(web(a)));
		// A failed application starts nothing and leaves the page open.
		assertTrue(clickLink(web(a), "bralazo://applybuyerfalse"));
		assertNull(started(a));
		assertFalse(a.isFinishing());
		// Success opens the publish screen and finishes this one, even with a query after the
		// link.
		assertTrue(clickLink(web(a), "bralazo://applybuyersuccess?x=1"));
		assertEquals(PublishBlogActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
