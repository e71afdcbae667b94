/*
 * Drives the four main tabs and the advert screen, checking which page each WebView loads and
 * which screen a link or tap starts. Each test builds a fresh main screen through tab(), which
 * stores it in the main field that opened() then reads, so tab() must run before opened(). Links
 * are fed through clickLink, and the started intent is compared as its class name plus its extras.
 */
package com.bralazo.mengwushe;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bralazo.mengwushe.blog.ApplybuyerActivity;
import com.bralazo.mengwushe.blog.BlogDetailActivity;
import com.bralazo.mengwushe.blog.BuyerBlogActivity;
import com.bralazo.mengwushe.blog.BuyerFavoriteActivity;
import com.bralazo.mengwushe.blog.PublishBlogActivity;
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.product.ProductSearchActivity;
import com.bralazo.mengwushe.shopcart.OrderListReturnActivity;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.user.CouponActivity;
import com.bralazo.mengwushe.user.PersonalInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A 3000dp-tall screen lets the lists lay out more rows at once, which the text checks on the list
 * rely on.
 */
@Config(qualifiers = "h3000dp")
public class TabsTest extends AppTestBase {

	private MainActivity main;

	/**
	 * Footer views carry the tab index as their id, so clicking view i selects tab i on a newly
	 * built main screen.
	 */
	private void tab(int i) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(i).performClick();
		waitFor(() -> true);
	}

	/**
	 * Gives the last started intent as its class name and extras, or null when nothing started. A
	 * screen without extras reads as "ClassName null"; one with extras uses Bundle's text, e.g.
	 * Bundle[{data=sku=1001}].
	 */
	private String opened() {
		Intent i = started(main);
		return i == null ? null : i.getComponent().getClassName() + " " + i.getExtras();
	}

	@Test
	public void shopLoadsItsPageAndRoutesLinks() throws Exception {
		tab(1);
		WebView web = main.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/shop/shop", loaded(web));
		assertTrue(clickLink(web, "bralazo://search"));
		assertEquals(ProductSearchActivity.class.getName() + " null", opened());
		clickLink(web, "bralazo://sku=1001?from=shop");
		assertEquals(ProductDetailActivity.class.getName() + " Bundle[{data=sku=1001}]", opened());
		// A web product link with a sku parameter is routed like the app link, its sku=1002 query
		// becoming the data.
		clickLink(web, server.getAddress() + "phone/product/info?sku=1002");
		assertEquals(ProductDetailActivity.class.getName() + " Bundle[{data=sku=1002}]", opened());
		// 其他链接在广告页里打开, 不在本页; 没有参数的商品页也是
		clickLink(web, server.getAddress() + "phone/product/info");
		assertEquals(AdvertisementActivity.class.getName() + " Bundle[{address=" + server.getAddress()
				+ "phone/product/info}]", opened());
		assertTrue(clickLink(web, server.getAddress() + "phone/news"));
		assertEquals(AdvertisementActivity.class.getName() + " Bundle[{address=" + server.getAddress()
				+ "phone/news}]", opened());
	}

	/** The blog list: its slides (type 27), the posts, the next page when the last row shows, a tap on a post. */
	@Test
	public void blogListsPagesAndOpensPosts() throws Exception {
		HomeTest.publishNine();
		tab(2);
		PullToRefreshListView pull = main.findViewById(R.id.pull_refresh_list);
		final ListView list = pull.getRefreshableView();
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter leaves out the list's header views: one leading row plus the first
		// ten posts.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 1 + 10);
		// The slide pager gets its adapter later than the rows arrive; one slide is expected.
		waitFor(() -> HomeTest.all(list, ViewPager.class).get(0).getAdapter() != null);
		assertEquals(1, HomeTest.all(list, ViewPager.class).get(0).getAdapter().getCount());
		assertTrue(texts(list).contains("post8"));
		// 第二页回来之前再次滚到底, 不再请求同一页
		for (int i = 0; i < 2; i++) {
			// Reports every item as visible and then idle, the signal that the end of the list was
			// reached.
			pull.onScroll(list, 0, adapter.getCount(), adapter.getCount());
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 1 + 12);
		// The pause and the recount show that no extra page arrived from the repeated scroll: the
		// count stays at 1 + 12.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(1 + 12, adapter.getWrappedAdapter().getCount());
		assertTrue(texts(list).contains("春天的搭配"));
		// Position 2 counts the list's header views; the post there opens with id 12.
		list.performItemClick(null, 2, 0);
		assertEquals(BlogDetailActivity.class.getName() + " Bundle[{data=12}]", opened());
	}

	@Test
	public void personalLoadsItsPageAndRoutesLinks() throws Exception {
		tab(3);
		WebView web = main.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/user/buyer/index", loaded(web));
		clickLink(web, "bralazo://orderlist?state=1");
		assertEquals(OrderlistActivity.class.getName() + " Bundle[{data=state=1}]", opened());
		Class<?>[] screens = { CouponActivity.class, BuyerFavoriteActivity.class, BuyerBlogActivity.class,
				OrderListReturnActivity.class, ApplybuyerActivity.class, PersonalInfoActivity.class };
		String[] links = { "mycoupon", "myfavorite", "myblogarticle", "listreturn", "applybuyer", "personalinfo" };
		for (int i = 0; i < links.length; i++) {
			assertTrue(clickLink(web, "bralazo://" + links[i]));
			assertEquals(screens[i].getName() + " null", opened());
		}
		// 积分不处理; 普通链接由本页打开
		assertTrue(clickLink(web, "bralazo://myjifen"));
		// False means the WebView keeps the link, and the assertNull after it also checks that the
		// myjifen link started nothing.
		assertFalse(clickLink(web, server.getAddress() + "phone/user/buyer/info"));
		assertNull(opened());
	}

	/** The advert page loads its "address" and swallows bralazo:// links; others it loads itself. */
	@Test
	public void advertLoadsItsAddressAndSwallowsAppLinks() throws Exception {
		String page = server.getAddress() + "phone/news";
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class,
				new Intent().putExtra("address", page)).setup().get();
		WebView web = ad.findViewById(R.id.webView);
		assertEquals(page, loaded(web));
		// The app link is consumed with no screen started, as the final assertNull checks; the
		// page's own link returns false, so the WebView loads it.
		assertTrue(clickLink(web, "bralazo://sku=1001"));
		assertFalse(clickLink(web, page + "?p=2"));
		assertNull(started(ad));
	}

	/** The footer's publish button: a buyer gets the publish screen, anyone else the apply screen. */
	@Test
	public void publishOpensPublishForBuyersElseApply() throws Exception {
		tab(0);
		login("alice", "123456");
		main.findViewById(R.id.publishblog).performClick();
		// A one-slot array lets the lambda keep the intent it saw, since lambdas may only capture
		// effectively final locals.
		final String[] s = new String[1];
		waitFor(() -> (s[0] = opened()) != null);
		assertEquals(PublishBlogActivity.class.getName() + " null", s[0]);
		// Logging in as another user on the same screen flips the outcome, so the buyer check
		// happens on each click.
		login("bob", "654321");
		main.findViewById(R.id.publishblog).performClick();
		waitFor(() -> (s[0] = opened()) != null);
		assertEquals(ApplybuyerActivity.class.getName() + " null", s[0]);
	}
}
