/*
 * Lists buyer blog posts in a pull-to-refresh list with page-by-page loading, and opens the
 * article screen when an entry is tapped. A refresh, started on pull or once at start, asks
 * ServiceUtil for page 1 and replaces items. Scrolling to the last item asks for the page after
 * pageNo and appends to items. Both paths read totalCount, pageSize and pageNo from the response's
 * pagination object, and those shared fields decide whether another page exists. items is handed
 * to the adapter, and each change is followed by notifyDataSetChanged.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.adapter.BuyerBlogAdapter;
import com.bralazo.mengwushe.data.BuyerBlogData;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.utils.ServiceUtil.ServiceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerBlogActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private BuyerBlogAdapter adapter;
	private List<BuyerBlogData> items;
	
	/**
	 * Pagination state from the last response. All three start at 0, so 0 * 0 < 0 is false and no
	 * load-more runs before the first page arrives.
	 */
	private int totalCount;
	private int pageSize;
	private int pageNo;
	/**
	 * Stops a second request for the same next page while one is pending. Both the success and
	 * failure callbacks clear it.
	 */
	private boolean loadingmore;// 下一页还没回来
	
	private SharedPreferences sp;
	
	private Context _context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyerblog);
		_context = this;
		sp = getSharedPreferences("mengws", MODE_PRIVATE);  
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		initview();
	}
	
	private void initview(){
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyerBlogActivity.this.finish();
			}
		});
		// One decoded icon bitmap is shared by the adapter for all rows.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mwsicon);
		items = new ArrayList<BuyerBlogData>();
		adapter = new BuyerBlogAdapter(_context, bmp, items);
		actualListView.setAdapter(adapter);
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshDataTask().execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new LoadmoreDataTask().execute();
			}
		});
		
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent _intent = new Intent(_context, BlogDetailActivity.class);
				// Shifts the position by one, so tapping position 1 opens items.get(0).
				_intent.putExtra("data", items.get(position - 1).getId());
				BuyerBlogActivity.this.startActivity(_intent);
			}
		});
		
		// The first page is requested as soon as the views are wired.
		new RefreshDataTask().execute();
	}
	
	/**
	 * doInBackground does nothing. The request starts in onPostExecute on the main thread.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Reset before the request, even if it later fails, so a refresh always asks for page
			// 1.
			pageNo = 1;
			ServiceUtil.getBuyerBlogList(String.valueOf(pageNo), new ServiceListener() {
				@Override
				public void operationfail() {
					
				}
				@Override
				public void operation(JSONObject js) {
					try {
						JSONObject pagination = js.getJSONObject("pagination");
						totalCount = pagination.getInt("totalCount");
						pageSize = pagination.getInt("pageSize");
						pageNo = pagination.getInt("pageNo");
						JSONArray list = pagination.getJSONArray("list");
						// Old entries are dropped only once the response has yielded a list. An
						// item that fails to parse stops the loop with the earlier ones already
						// added.
						items.clear();
						for (int i = 0; i < list.length(); i++) {
							JSONObject data = list.getJSONObject(i);
							BuyerBlogData blogdata = new BuyerBlogData();
							blogdata.setCreateDateString(data.getString("createDateString"));
							blogdata.setAppContent(data.getString("appContent"));
							blogdata.setTitle(data.getString("title"));
							blogdata.setId(data.getString("id"));
							blogdata.setPicUrl(data.getString("picUrl"));
							items.add(blogdata);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Called right after getBuyerBlogList returns, not from the listener callbacks.
			mPullRefreshListView.onRefreshComplete();//关闭刷新显示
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
			// Example: pageSize 10, pageNo 2, totalCount 25 gives 20 < 25, so page 3 is requested;
			// with totalCount 20 nothing is requested.
			if (!loadingmore && pageSize * pageNo < totalCount) {
				loadingmore = true;
				ServiceUtil.getBuyerBlogList(String.valueOf(pageNo + 1), new ServiceListener() {
					@Override
					public void operationfail() {
						loadingmore = false;
						
					}
					@Override
					public void operation(JSONObject js) {
						// Cleared before parsing, so a JSON error does not block later load-more
						// attempts.
						loadingmore = false;
						try {
							JSONObject pagination = js.getJSONObject("pagination");
							totalCount = pagination.getInt("totalCount");
							pageSize = pagination.getInt("pageSize");
							// Taken from the response, so the next load asks for the page after
							// the one the server says it sent.
							pageNo = pagination.getInt("pageNo");
							JSONArray list = pagination.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								BuyerBlogData blogdata = new BuyerBlogData();
								blogdata.setCreateDateString(data.getString("createDateString"));
								blogdata.setAppContent(data.getString("appContent"));
								blogdata.setTitle(data.getString("title"));
								blogdata.setId(data.getString("id"));
								blogdata.setPicUrl(data.getString("picUrl"));
								// Appended after the existing entries without clearing.
								items.add(blogdata);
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
