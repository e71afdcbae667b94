/*
 * Shows a paged list of blog entries from ServiceUtil.getBuyerfavoriteList in a pull-to-refresh
 * list. onCreate puts the saved cookie into CommUtilAndSet before any request is made, then
 * initview builds the adapter over the shared items list and starts a first refresh. A refresh
 * resets to page one and replaces the items. Reaching the last row appends the next page, but only
 * while the latest pagination numbers say more rows remain. Tapping a row opens BlogDetailActivity
 * with that entry's id.
 */
package com.bralazo.mengwushe.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.adapter.BuyerBlogAdapter;
import com.bralazo.mengwushe.data.BuyerBlogData;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerFavoriteActivity extends Activity {
	private Context _context;
	private ListView actualListView;
	private BuyerBlogAdapter adapter;
	private List<BuyerBlogData> items;
	/**
	 * Copied from the "pagination" object of the latest response. All three stay zero until one
	 * arrives, so load-more does nothing before the first page.
	 */
	private int pageSize, pageNo, totalCount;
	private boolean loadingmore;// 下一页还没回来
	private SharedPreferences sp;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyerfavorite);
		_context = this;
		// The cookie saved in the "mengws" preferences, or an empty string if none is saved, is
		// handed to CommUtilAndSet before any ServiceUtil call is made.
		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		initview();
	}

	private void initview() {
		((LinearLayout) findViewById(R.id.pageback))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.mwsicon);
		items = new ArrayList<BuyerBlogData>();
		// The adapter is built over the same items list that both tasks change. They then call
		// notifyDataSetChanged to redraw.
		adapter = new BuyerBlogAdapter(_context, bmp, items);
		actualListView.setAdapter(adapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
				Intent intent = new Intent(_context, BlogDetailActivity.class);
				// The refreshable ListView's position also counts a header row at the top, so
				// subtracting one gives the index into items.
				intent.putExtra("data", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
		new RefreshDataTask().execute();
	}

	/**
	 * doInBackground does no work. The request is started from onPostExecute on the UI thread, and
	 * the reply arrives later through the listener.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Page one is requested whatever page was loaded before. The response's own pageNo
			// then overwrites this value.
			pageNo = 1;
			ServiceUtil.getBuyerfavoriteList(String.valueOf(pageNo),
					new ServiceUtil.ServiceListener() {
						@Override
						public void operationfail() {
						}

						@Override
						public void operation(JSONObject js) {
							try {
								js = js.getJSONObject("pagination");
								totalCount = js.getInt("totalCount");
								pageSize = js.getInt("pageSize");
								pageNo = js.getInt("pageNo");
								JSONArray array = js.getJSONArray("list");
								// The list is cleared only after "pagination" and "list" have
								// parsed. A reply with a bad shape therefore throws first and
								// leaves the old rows on screen.
								items.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									BuyerBlogData item = new BuyerBlogData();
									item.setCreateDateString(obj
											.getString("createDateString"));
									item.setAppContent(obj
											.getString("appContent"));
									item.setPicUrl(obj.getString("picUrl"));
									item.setTitle(obj.getString("title"));
									item.setId(obj.getString("id"));
									items.add(item);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			// The pull indicator is closed as soon as the request is sent, without waiting for
			// operation or operationfail.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class LoadmoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The request is skipped while an earlier one is still pending, or when every row is
			// already loaded. For example, with pageSize 10, pageNo 2 and totalCount 25, the check
			// 20 < 25 requests page 3. After that, 30 < 25 is false, so loading stops.
			if (!loadingmore && pageSize * pageNo < totalCount) {
				// The flag is set before the call, so more last-item events are ignored until one
				// of the two callbacks clears it.
				loadingmore = true;
				ServiceUtil.getBuyerfavoriteList(String.valueOf(pageNo + 1),
						new ServiceUtil.ServiceListener() {
							@Override
							public void operationfail() {
								loadingmore = false;
							}

							@Override
							public void operation(JSONObject js) {
								// The flag is cleared before parsing, so a JSONException cannot
								// leave load-more blocked for good.
								loadingmore = false;
								try {
									js = js.getJSONObject("pagination");
									totalCount = js.getInt("totalCount");
									pageSize = js.getInt("pageSize");
									pageNo = js.getInt("pageNo");
									JSONArray array = js.getJSONArray("list");
									// New rows are added to the end of the list without clearing
									// it. The pageNo the server returns becomes the base for the
									// next request.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										BuyerBlogData item = new BuyerBlogData();
										item.setCreateDateString(obj
												.getString("createDateString"));
										item.setAppContent(obj
												.getString("appContent"));
										item.setTitle(obj.getString("title"));
										item.setPicUrl(obj.getString("picUrl"));
										item.setId(obj.getString("id"));
										items.add(item);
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
