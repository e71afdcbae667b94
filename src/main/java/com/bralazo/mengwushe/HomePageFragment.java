/*
 * Fragment that shows referral articles in a pull-to-refresh ListView and keeps one cached root
 * view for reuse. RefreshDataTask asks ServiceUtil.getReferralarticles for page 1 and rebuilds
 * items. LoadmoreDataTask requests the next page when the last row is visible and appends to
 * items. Each entry is built from the JSON with its picture list split from a comma-separated
 * string and its comments turned into CommentData objects. The paging counters from every reply,
 * together with the loadingmore flag, decide whether another page is fetched. Both tasks do their
 * work in onPostExecute on the UI thread.
 */
package com.bralazo.mengwushe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.mengwushe.adapter.HomePageAdapter;
import com.bralazo.mengwushe.blog.BlogDetailActivity;
import com.bralazo.mengwushe.data.CommentData;
import com.bralazo.mengwushe.data.HomePageData;
import com.bralazo.mengwushe.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment for displaying the home page.
 * 
 */
public class HomePageFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	private HomePageAdapter adapter;

	private View _root;

	/**
	 * Shared with HomePageAdapter and changed in place; each change is followed by
	 * notifyDataSetChanged().
	 */
	private List<HomePageData> items;

	/**
	 * pageNo, pageSize and totalCount start at zero, which keeps load-more idle until a refresh
	 * reply arrives.
	 */
	private int pageNo;

	private int pageSize;

	private int totalCount;
	private boolean loadingmore;// 下一页还没回来

	private Context _context;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflating and wiring happen only the first time; later calls return the same root with
		// its data intact.
		if (_root == null) {
			_context = this.getActivity();
			_root = inflater.inflate(R.layout.homepagefragment, container, false);
			mPullRefreshListView = (PullToRefreshListView) _root
					.findViewById(R.id.pull_refresh_list);
			actualListView = mPullRefreshListView.getRefreshableView();
			registerForContextMenu(actualListView);
			initListView();
		}
		return _root;
	}

	private void initListView() {

		items = new ArrayList<HomePageData>();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.buyer_head_pic);
		adapter = new HomePageAdapter(_context, bmp, items);
		actualListView.setAdapter(adapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new RefreshDataTask().execute();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						new LoadmoreDataTask().execute();
					}
				});
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(_context,BlogDetailActivity.class);
				// The item is read one index below the clicked position: position 4 opens
				// items.get(3).
				intent.putExtra("data", items.get(position-1).getId());
				startActivity(intent);
			}
		});

		new RefreshDataTask().execute();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the root from its old parent is needed before onCreateView returns it into a
		// new container.
		if (_root != null) {
			((ViewGroup) _root.getParent()).removeView(_root);
		}
	}

	/**
	 * doInBackground does nothing; the request is issued from onPostExecute on the UI thread.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// A refresh always restarts at page 1, whatever page was loaded before.
			pageNo = 1;
			ServiceUtil.getReferralarticles(String.valueOf(pageNo),
					new ServiceUtil.ServiceListener() {
						@Override
						public void operationfail() {

						}

						@Override
						public void operation(JSONObject js) {
							try {
								// No success flag is read here; a reply without pagination ends in
								// the JSONException catch.
								JSONObject pagination = js
										.getJSONObject("pagination");
								totalCount = pagination.getInt("totalCount");
								pageSize = pagination.getInt("pageSize");
								pageNo = pagination.getInt("pageNo");
								JSONArray list = pagination.getJSONArray("list");
								// Clearing and refilling happen in one callback, so the adapter
								// sees only the finished list once it is notified.
								items.clear();
								
								// An empty HomePageData is placed at index 0 before the parsed
								// entries on every refresh.
								HomePageData first = new HomePageData();
								
								items.add(first);
								
								for (int i = 0; i < list.length(); i++) {
									JSONObject data = list.getJSONObject(i);
									HomePageData homedata = new HomePageData();
									homedata.setBlogName(data
											.getString("blogName"));
									homedata.setCreateDate(data
											.getString("createDate"));
									homedata.setHeadPic(data
											.getString("headPic"));
									homedata.setTitle(data.getString("title"));
									homedata.setId(data.getString("id"));
									homedata.setBlogId(data.getString("blogId"));

									String apppics = data.getString("appPics");
									ArrayList<String> piclist = new ArrayList<String>();
									// Example: "a.png,b.png" gives two entries, and "a.png," gives
									// one because split drops trailing empty strings; an empty
									// string gives an empty list.
									if (apppics != null && !(apppics.equals(""))) {
										String[] str = apppics.split(",");
										for (int k = 0; k < str.length; k++) {
											piclist.add(str[k]);
										}
									}
									homedata.setPiclist(piclist);
									homedata.setSupports(data
											.getString("supports"));

									// Each comment keeps only its user name and content, in the
									// order the reply lists them.
									JSONArray commentArray = data
											.getJSONArray("comments");
									ArrayList<CommentData> commentlist = new ArrayList<CommentData>();
									for (int j = 0; j < commentArray.length(); j++) {
										JSONObject comment = commentArray
												.getJSONObject(j);
										CommentData commentData = new CommentData();
										commentData.setUsername(comment
												.getString("userName"));
										commentData.setContent(comment
												.getString("content"));
										commentlist.add(commentData);
									}

									homedata.setCommentlist(commentlist);
									items.add(homedata);
								}
								adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								// A missing key stops parsing partway; rows already added stay in
								// items, but the adapter is not notified.
								e.printStackTrace();
							}

						}
					});

			// Called right after the request is issued, not after its reply has been handled.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on each last-item-visible event; most runs send nothing because of the check below.
	 */
	private class LoadmoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Example: pageSize 20, pageNo 1, totalCount 45 gives 20 < 45, so page 2 is requested;
			// after page 3, 60 < 45 fails and no more pages are requested.
			if (!loadingmore && pageSize * pageNo < totalCount) {
				loadingmore = true;
				// loadingmore holds off repeated last-item events until this page's reply arrives.
				ServiceUtil.getReferralarticles(String.valueOf(pageNo + 1),	new ServiceUtil.ServiceListener() {

					@Override
					public void operationfail() {
						// Clearing the flag lets the next last-item event retry the same page.
						loadingmore = false;

					}

					@Override
					public void operation(JSONObject js) {
						// Cleared before parsing, so a JSON error does not block later requests.
						loadingmore = false;

						try {

							// The counters are replaced by the server's values, so pageNo follows
							// the page actually returned.
							JSONObject pagination = js.getJSONObject("pagination");
							totalCount = pagination.getInt("totalCount");
							pageSize = pagination.getInt("pageSize");
							pageNo = pagination.getInt("pageNo");
							JSONArray list = pagination.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								HomePageData homedata = new HomePageData();
								homedata.setBlogName(data.getString("blogName"));
								homedata.setCreateDate(data
										.getString("createDate"));
								homedata.setHeadPic(data.getString("headPic"));
								homedata.setTitle(data.getString("title"));
								homedata.setId(data.getString("id"));
								homedata.setBlogId(data.getString("blogId"));

								// Same splitting rule as in the refresh reply: comma-separated
								// picture addresses, or an empty list for an empty string.
								String apppics = data.getString("appPics");
								ArrayList<String> piclist = new ArrayList<String>();

								if (apppics != null && !(apppics.equals(""))) {

									String[] str = apppics.split(",");
									for (int k = 0; k < str.length; k++) {
										piclist.add(str[k]);
									}
								}
								homedata.setPiclist(piclist);
								homedata.setSupports(data.getString("supports"));

								JSONArray commentArray = data
										.getJSONArray("comments");
								ArrayList<CommentData> commentlist = new ArrayList<CommentData>();
								for (int j = 0; j < commentArray.length(); j++) {
									JSONObject comment = commentArray
											.getJSONObject(j);
									CommentData commentData = new CommentData();
									commentData.setUsername(comment
											.getString("userName"));
									commentData.setContent(comment
											.getString("content"));
									commentlist.add(commentData);
								}

								homedata.setCommentlist(commentlist);
								// Appended after the current rows, so the placeholder at index 0
								// and the earlier pages stay in place.
								items.add(homedata);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			super.onPostExecute(result);
		}
	}

}
