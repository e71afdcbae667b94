/*
 * Lists one user's blog articles, paged, in a pull-to-refresh view. The id comes from the "data"
 * extra and is sent with every ServiceUtil.getOtherBlogList call. The saved cookie is set in
 * CommUtilAndSet first, then initview attaches an adapter over the items list and starts a
 * refresh. A refresh loads page one into an emptied list. Scrolling to the last row appends the
 * next page while pageSize * pageNo is below totalCount, and loadingmore lets only one such
 * request run at a time. Rows open BlogDetailActivity with the entry id.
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

public class OtherBlogActivity extends Activity {
	private Context _context;
	private ListView actualListView;
	private BuyerBlogAdapter adapter;
	private List<BuyerBlogData> items;
	/**
	 * These hold the latest response's pagination values. They start at zero, which makes the
	 * load-more check false until a page has arrived.
	 */
	private int pageSize, pageNo, totalCount;
	private boolean loadingmore;// 下一页还没回来
	private SharedPreferences sp;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The user id taken from the launching intent. It is passed to the server with every page
	 * request.
	 */
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherblog);
		_context = this;
		data = this.getIntent().getExtras().getString("data");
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
		// The adapter is built over the items list that the tasks fill in, followed by
		// notifyDataSetChanged.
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
				// Subtracting one skips the header row that the pull-to-refresh ListView counts in
				// position.
				intent.putExtra("data", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
		new RefreshDataTask().execute();
	}

	/**
	 * Because doInBackground returns at once, onPostExecute starts the network call on the UI
	 * thread. Results come back through ServiceUtil's listener.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			pageNo = 1;
			ServiceUtil.getOtherBlogList(data, String.valueOf(pageNo),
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
								// Clearing happens only once both "pagination" and "list" have
								// parsed, so a malformed reply keeps the rows already shown.
								items.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									BuyerBlogData item = new BuyerBlogData();
									item.setCreateDateString(obj
											.getString("createDateString"));
									item.setAppContent(obj
											.getString("appContent"));
									item.setTitle(obj.getString("title"));
									item.setId(obj.getString("id"));
									item.setPicUrl(obj.getString("picUrl"));
									items.add(item);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			// This runs straight after the request is sent, before the listener gets any result.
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
			// For example, pageSize 20 with pageNo 1 and totalCount 35 gives 20 < 35, so page 2 is
			// fetched. Then 40 < 35 fails, so no page 3 is asked for.
			if (!loadingmore && pageSize * pageNo < totalCount) {
				// While this is true, later last-item events fall through without a request. Both
				// the success and the failure callback reset it.
				loadingmore = true;
				ServiceUtil.getOtherBlogList(data, String.valueOf(pageNo + 1),
						new ServiceUtil.ServiceListener() {
							@Override
							public void operationfail() {
								loadingmore = false;
							}

							@Override
							public void operation(JSONObject js) {
								// The flag is reset before parsing, so a reply that throws still
								// lets the next scroll try again.
								loadingmore = false;
								try {
									js = js.getJSONObject("pagination");
									totalCount = js.getInt("totalCount");
									pageSize = js.getInt("pageSize");
									pageNo = js.getInt("pageNo");
									JSONArray array = js.getJSONArray("list");
									// Rows from the next page are appended to the end of items.
									// The next request's number comes from the pageNo in this
									// reply.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										BuyerBlogData item = new BuyerBlogData();
										item.setCreateDateString(obj
												.getString("createDateString"));
										item.setAppContent(obj
												.getString("appContent"));
										item.setTitle(obj.getString("title"));
										item.setId(obj.getString("id"));
										item.setPicUrl(obj.getString("picUrl"));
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
