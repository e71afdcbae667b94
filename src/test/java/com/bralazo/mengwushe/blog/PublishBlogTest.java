/*
 * Covers publishing a post and the paged post lists: my posts, another user's posts and liked
 * posts. The helpers read the pull-to-refresh list of any screen, leaving out header and footer
 * views. scrollToEnd imitates reaching the last row, which is what asks for the next page. Tests
 * log in, change server state directly through HttpUtil or through reflection on the test server's
 * fields, and wait for the lists to match.
 */
package com.bralazo.mengwushe.blog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.BuyerBlogData;
import com.bralazo.mengwushe.utils.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PublishBlogTest extends AppTestBase {

	/**
	 * Pairs the arguments as key and value; an odd count throws ArrayIndexOutOfBoundsException at
	 * kv[i + 1], and a repeated key keeps its last value.
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * A null data still adds the "data" extra, with a null value.
	 */
	private static <T extends Activity> T open(Class<T> c, String data) {
		return Robolectric.buildActivity(c, new Intent().putExtra("data", data)).setup().get();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Adapter count minus header and footer views: 13 items with 2 headers and 1 footer give 10
	 * rows.
	 */
	private static int rows(Activity a) {
		ListView l = list(a);
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Row i is shifted past the header views, so row(a, 0) is the first post.
	 */
	private static BuyerBlogData row(Activity a, int i) {
		return (BuyerBlogData) list(a).getItemAtPosition(i + list(a).getHeaderViewsCount());
	}

	/** The list is scrolled to its end and stops there, as a user's fling does. */
	private static void scrollToEnd(Activity a) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		int n = list(a).getAdapter().getCount();
		// Claims that all n items are visible from position 0, then reports the scroll as stopped.
		p.onScroll(list(a), 0, n, n);
		p.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void type(Activity a, String title, String content) {
		((EditText) a.findViewById(R.id.publishtitleedit)).setText(title);
		((EditText) a.findViewById(R.id.publishblogcontentedit)).setText(content);
		a.findViewById(R.id.commit).performClick();
	}

	@Test
	public void buyerPublishesWithAPictureAndThePostIsListed() throws Exception {
		login("alice", "123456");
		final PublishBlogActivity a = open(PublishBlogActivity.class, null);
		// a picture picked through the picture slot
		File f = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Tapping the picture slot starts a GET_CONTENT pick; receiveResult answers it with the
		// file's Uri, as if the user had chosen it.
		a.findViewById(R.id.listpicbirth).findViewById(R.id.image).performClick();
		Intent pick = started(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		type(a, "新帖标题", "新帖内容");
		// Waits until the screen finishes, then reads the detail intent it started; "4" is the new
		// post's id.
		waitFor(() -> a.isFinishing());
		Intent i = started(a);
		assertEquals(BlogDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getStringExtra("data"));
		// my posts: the new one first, with its uploaded picture
		final BuyerBlogActivity mine = open(BuyerBlogActivity.class, null);
		waitFor(() -> rows(mine) == 2);
		assertEquals("新帖标题", row(mine, 0).getTitle());
		assertEquals(server.getAddress() + "upload/2.jpg", row(mine, 0).getPicUrl());
		assertEquals("春天的搭配", row(mine, 1).getTitle());
		// the home's referral list and the blog tab
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's referral list is checked first; then footer tab 2 shows the blog list, which must
		// also include the post.
		waitFor(() -> texts(main.findViewById(R.id.realtabcontent)).contains("新帖标题"));
		main.findViewById(2).performClick();
		waitFor(() -> texts(main.findViewById(R.id.realtabcontent)).contains("新帖标题"));
	}

	@Test
	public void emptyTitleOrContentIsNotSent() throws Exception {
		login("alice", "123456");
		PublishBlogActivity a = open(PublishBlogActivity.class, null);
		// A title of spaces counts as empty, so whitespace is trimmed before the check.
		type(a, "  ", "内容");
		assertEquals(a.getString(R.string.blogtitleempty), ShadowToast.getTextOfLatestToast());
		type(a, "标题", " ");
		assertEquals(a.getString(R.string.blogcontentempty), ShadowToast.getTextOfLatestToast());
		// After a pause the latest toast is unchanged, so no request was answered. The screen
		// still being open and my posts still holding one row confirm that nothing was published.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(a.getString(R.string.blogcontentempty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		final BuyerBlogActivity mine = open(BuyerBlogActivity.class, null);
		waitFor(() -> rows(mine) == 1);
	}

	@Test
	public void publishRefusedWhenNotLoggedInOrNotABuyer() throws Exception {
		final PublishBlogActivity a = open(PublishBlogActivity.class, null);
		type(a, "标题", "内容");
		waitFor(() -> "发表失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		login("bob", "654321");
		// Reset so that the second wait cannot pass on the toast from the first refusal.
		ShadowToast.reset();
		type(a, "标题", "内容");
		waitFor(() -> "发表失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void myAndOthersPostListsPageAndOpenAPost() throws Exception {
		login("alice", "123456");
		// Ten posts are sent straight to the server as alice, joining the one she already has, for
		// 11 in all.
		for (int i = 1; i <= 10; i++)
			HttpUtil.postRequest(server.getAddress() + "phone/blog/buyer/article_publish",
					map("title", "帖" + i, "appContent", "内容" + i));
		// she likes just these: post 1 and 4..13
		List<Integer> likes = ReflectionHelpers.getField(
				((Map<?, ?>) ReflectionHelpers.getField(server, "_users")).get("alice"), "favorites");
		// likes is the server's own favorites list for alice, reached through _users by
		// reflection, so changing it in place changes what the server reports.
		likes.clear();
		// The filter leaves 11 ids, matching the 11 posts on each list.
		for (int id = 1; id <= 13; id++)
			if (id < 2 || id > 3)
				likes.add(id);
		// alice's 11 posts, 10 a page, on her own lists and on others' view of her blog
		for (final Activity a : new Activity[] { open(BuyerBlogActivity.class, null), open(OtherBlogActivity.class, "1"),
				open(BuyerFavoriteActivity.class, null) }) {
			// The first page holds ten posts, newest first, so 帖10 leads.
			waitFor(() -> rows(a) == 10);
			assertEquals("帖10", row(a, 0).getTitle());
			// scrolled to the end again before page 2 arrives: it is asked for once
			scrollToEnd(a);
			scrollToEnd(a);
			waitFor(() -> rows(a) == 11);
			// Page two brings only the oldest post, making 11.
			assertEquals("春天的搭配", row(a, 10).getTitle());
			// no page after the last
			scrollToEnd(a);
			Thread.sleep(300);
			waitFor(() -> true);
			assertEquals(11, rows(a));
			// The eleventh row is the oldest post, id 1.
			list(a).performItemClick(null, list(a).getHeaderViewsCount() + 10, 0);
			assertEquals("1", started(a).getStringExtra("data"));
		}
	}

	@Test
	public void likedPostsListsOpenAPost() throws Exception {
		// bob's likes, seen by others: posts 3 and 1, newest first
		final OtherFavoriteActivity other = open(OtherFavoriteActivity.class, "2");
		waitFor(() -> rows(other) == 2);
		list(other).performItemClick(null, list(other).getHeaderViewsCount(), 0);
		Intent i = started(other);
		assertEquals(BlogDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("data"));
		// cathy's posts
		final OtherBlogActivity blog = open(OtherBlogActivity.class, "3");
		waitFor(() -> rows(blog) == 2);
		assertEquals("旅行收纳", row(blog, 0).getTitle());
		// my likes need a login
		final BuyerFavoriteActivity none = open(BuyerFavoriteActivity.class, null);
		Thread.sleep(300);
		waitFor(() -> true);
		// Without a login the liked list stays empty, even after a pause.
		assertEquals(0, rows(none));
		login("alice", "123456");
		final BuyerFavoriteActivity mine = open(BuyerFavoriteActivity.class, null);
		// After login, alice's liked list holds one post, which opens as id 2.
		waitFor(() -> rows(mine) == 1);
		assertEquals("我的口红清单", row(mine, 0).getTitle());
		list(mine).performItemClick(null, list(mine).getHeaderViewsCount(), 0);
		assertEquals("2", started(mine).getStringExtra("data"));
	}
}
