package com.bralazo.mengwushe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralazo.mengwushe.blog.BlogDetailActivity;
import com.bralazo.mengwushe.blog.OtherBlogIndexActivity;
import com.bralazo.mengwushe.product.CategoryActivity;
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.product.ProductSearchActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.HttpUtil;
import com.bralazo.mengwushe.widgets.GalleryImage;
import com.bralazo.mengwushe.widgets.HeadportraitImage;
import com.bralazo.mengwushe.widgets.MyGridView;
import com.bralazo.mengwushe.widgets.ReleaseImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A 3000dp tall screen lets the list lay out a whole page of rows, so texts() and all() see them.
 */
@Config(qualifiers = "h3000dp")
public class HomeTest extends AppTestBase {

	private MainActivity main;
	private PullToRefreshListView pull;
	private ListView list;
	private HomePageHeader header;

	/** Starts the app on its home tab and waits for the posts, the recommended buyer and the ads. */
	private void home() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pull = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		list = pull.getRefreshableView();
		// The posts and the header arrive first. The recommended buyer and the gallery come from
		// separate requests, so they are awaited next.
		waitFor(() -> list.getAdapter().getCount() > 3 && !all(list, HomePageHeader.class).isEmpty());
		header = all(list, HomePageHeader.class).get(0);
		waitFor(() -> ((TextView) header.findViewById(R.id.recommendpersonalname)).length() > 0
				&& ((ViewGroup) header.findViewById(R.id.gallary)).getChildCount() > 0);
	}

	static <T extends View> List<T> all(View v, Class<T> c) {
		List<T> found = new ArrayList<T>();
		if (c.isInstance(v))
			found.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(all(((ViewGroup) v).getChildAt(i), c));
		// This is a depth-first, pre-order walk, so results follow screen order.
		return found;
	}

	/** alice publishes post0..post8: 12 posts, two pages. */
	static void publishNine() throws Exception {
		// The server starts with 3 posts. Nine more make 12, which is a page of 10 plus a page of
		// 2.
		login("alice", "123456");
		for (int i = 0; i < 9; i++) {
			HashMap<String, String> post = new HashMap<String, String>();
			post.put("title", "post" + i);
			post.put("appContent", "text");
			HttpUtil.postRequest(CommUtilAndSet._webAddress + "phone/blog/buyer/article_publish", post);
		}
	}

	private String opened() {
		Intent i = started(main);
		// Extras print as Bundle[{...}], and the assertions compare that text literally.
		return i.getComponent().getClassName() + " " + i.getExtras();
	}

	/** Type 23 ads make the slides, type 24 the gallery; the latest poster is recommended; posts show their comments (2 at most) and pictures. */
	@Test
	public void showsAdsBuyerAndPostsFromTheServer() throws Exception {
		home();
		// The server sends two type 23 ads for the slides and two type 24 ads for the gallery.
		assertEquals(2, all(header, ViewPager.class).get(0).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) header.findViewById(R.id.gallary)).getChildCount());
		assertEquals("凯西的好物", ((TextView) header.findViewById(R.id.recommendpersonalname)).getText().toString());
		String t = texts(list);
		assertTrue(t, t.contains("旅行收纳") && t.contains("我的口红清单 | 5") && t.contains("春天的搭配 | 12"));
		// "谢谢" must not appear, because at most 2 comments show per post.
		assertTrue(t, t.contains("好看") && t.contains("同款求链接") && t.contains("第三支不错") && !t.contains("谢谢"));
		String pics = "";
		for (MyGridView g : all(list, MyGridView.class))
			pics += g.getAdapter().getCount();
		// These are the picture counts of the posts, in list order.
		assertEquals("012", pics);
		// the pictures load from the server's addresses
		final List<ReleaseImageView> images = all(list, ReleaseImageView.class);
		// This waits until the last picture has finished loading.
		waitFor(() -> images.get(images.size() - 1).getState());
	}

	/** The next page is fetched when the last row shows, only while pageSize * pageNo < totalCount. */
	@Test
	public void loadsTheNextPageWhenTheLastRowShows() throws Exception {
		publishNine();
		home();
		// 首行是页头的占位
		assertEquals(1 + 10, posts());
		// 第二页回来之前再次滚到底, 不再请求同一页
		scrollToEnd();
		// The second scroll comes before the first reply, and it must not request the same page
		// again.
		scrollToEnd();
		waitFor(() -> posts() == 1 + 12);
		// This gives a duplicate request time to answer, then runs its callback before the count
		// is checked again.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(1 + 12, posts());
		assertTrue(texts(list).contains("春天的搭配"));
	}

	private int posts() {
		// The wrapped adapter leaves out the list's header rows. The extra 1 in the assertions is
		// the placeholder row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void scrollToEnd() {
		int n = list.getAdapter().getCount();
		// first=0, visible=n, total=n marks the last row as shown. The idle state change then
		// triggers the load.
		pull.onScroll(list, 0, n, n);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A post opens its detail, the recommended buyer his blog; the boxes open category and search. */
	@Test
	public void tapsOpenTheirScreens() throws Exception {
		home();
		list.performItemClick(null, 4, 0);
		assertEquals(BlogDetailActivity.class.getName() + " Bundle[{data=1}]", opened());
		header.findViewById(R.id.recommenduserline).performClick();
		assertEquals(OtherBlogIndexActivity.class.getName() + " Bundle[{data=3}]", opened());
		header.findViewById(R.id.category).performClick();
		assertEquals(CategoryActivity.class.getName(), started(main).getComponent().getClassName());
		header.findViewById(R.id.search).performClick();
		assertEquals(ProductSearchActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/** bralazo://sku... opens the product with "sku...", any other link the advert page, from the gallery and the slides. */
	@Test
	public void adsOpenProductOrAdvertPage() throws Exception {
		home();
		((ViewGroup) header.findViewById(R.id.gallary)).getChildAt(1).performClick();
		assertEquals(ProductDetailActivity.class.getName() + " Bundle[{data=sku=1003}]", opened());
		List<GalleryImage> slides = all(all(header, ViewPager.class).get(0), GalleryImage.class);
		assertEquals(2, slides.size());
		slides.get(0).performClick();
		assertEquals(ProductDetailActivity.class.getName() + " Bundle[{data=sku=1001}]", opened());
		slides.get(1).performClick();
		assertEquals(AdvertisementActivity.class.getName() + " Bundle[{address=" + server.getAddress()
				+ "phone/shop/shop}]", opened());
	}

	/** Follow shows the server's message when it refuses (not logged in, already followed), else success. */
	@Test
	public void followShowsSuccessOrTheServersMessage() throws Exception {
		home();
		View follow = header.findViewById(R.id.addattention);
		follow.performClick();
		// Before login the server refuses, and its message is shown as the toast.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		login("bob", "654321");
		follow.performClick();
		waitFor(() -> main.getString(R.string.addattentionsuccess).equals(ShadowToast.getTextOfLatestToast()));
		// 第一行是 cathy 的帖子: 服务器已记下关注
		list.findViewById(R.id.attentionbtn).performClick();
		waitFor(() -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** With the server stopped the header's request fails and it shows loadingerr. */
	@Test
	public void failedRequestShowsLoadingError() throws Exception {
		// The server stops before the header exists, so the header's first request fails.
		server.stop();
		new HomePageHeader(RuntimeEnvironment.getApplication());
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.loadingerr)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A head picture made after recyleimage shows a fresh default picture, not the recycled one. */
	@Test
	public void headPictureAfterRecycleShowsAFreshDefault() {
		new HeadportraitImage(RuntimeEnvironment.getApplication());
		// This recycles the shared default picture, so the next instance must not reuse it.
		HeadportraitImage.recyleimage();
		HeadportraitImage h = new HeadportraitImage(RuntimeEnvironment.getApplication());
		h.setImageUrl(server.getAddress() + "upload/1.jpg");
		assertFalse(((BitmapDrawable) ((ImageView) h.getChildAt(0)).getDrawable()).getBitmap().isRecycled());
	}

	/** A reload whose download fails leaves the picture loaded before on show, not recycled. */
	@Test
	public void failedReloadKeepsThePictureShown() throws Exception {
		final ReleaseImageView v = new ReleaseImageView(RuntimeEnvironment.getApplication());
		v.setImage(null, server.getAddress() + "upload/1.jpg");
		waitFor(() -> v.getState());
		Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
		v.setImage(null, server.getAddress() + "upload/9.jpg");
		// the failed download answers on the main looper
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		// This runs the failure callback posted by the download thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isRecycled());
		assertSame(shown, ((BitmapDrawable) v.getDrawable()).getBitmap());
	}
}
