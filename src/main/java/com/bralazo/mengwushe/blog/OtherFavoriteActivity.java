/*
 * Shows a paged, pull-to-refresh list of blog entries fetched with
 * ServiceUtil.getOtherfavoriteList for the string passed in the "data" intent extra. The first
 * load and each pull run RefreshDataTask, which requests page 1, replaces the shared items list
 * and resets the pageNo, pageSize and totalCount counters from the response. Reaching the last row
 * runs LoadmoreDataTask, which requests page pageNo+1 and appends to the list. Neither task does
 * background work; each starts its request from onPostExecute on the UI thread. Tapping a row
 * opens BlogDetailActivity with that row's id.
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

public class OtherFavoriteActivity extends Activity { 
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private BuyerBlogAdapter adapter;
	private List<BuyerBlogData> items; 
	private Context _context;
	private SharedPreferences sp;
	/**
	 * Paging counters are copied from each response's pagination object and start at 0, so
	 * pageSize*pageNo<totalCount is 0<0 and false until the first refresh has answered; load-more
	 * does nothing before then.
	 */
	private int pageNo,totalCount,pageSize;
	private boolean loadingmore;// 下一页还没回来
	
	private String data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_otherfavorite); 
		_context = this;
		// The launching intent has to carry extras; this string is the first argument of every
		// list request, on refresh and on load-more.
		data = getIntent().getExtras().getString("data");
		sp = getSharedPreferences("mengws", Activity.MODE_PRIVATE);
		// Hands the saved cookie (empty string if none) to CommUtilAndSet before initview fires
		// the first request.
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		initview();
	}

	private void initview() {
		((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();    
			}
		});
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.mwsicon); 
		items = new ArrayList<BuyerBlogData>();
		// Both tasks change this items list in place and then call notifyDataSetChanged on the
		// adapter that was given it, so the field must not be reassigned to a new list.
		adapter = new BuyerBlogAdapter(_context,bmp, items); 
		actualListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshDataTask().execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new LoadmoreDataTask().execute();

			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// position is offset by one for the pull-to-refresh header row
					Intent intent = new Intent(_context,BlogDetailActivity.class);
					intent.putExtra("data", items.get(position-1).getId());
					startActivity(intent);  
			}

		});
		// Initial load of page 1, without any pull gesture.
		new RefreshDataTask().execute();
	}
	private class LoadmoreDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			// Asks only when no page request is in flight and the pages so far don't cover
			// totalCount; e.g. pageSize 10, pageNo 2, totalCount 25 gives 20<25 and requests page
			// 3, then 30<25 fails and further scrolling sends nothing.
			if(!loadingmore && pageSize*pageNo<totalCount) {
				loadingmore = true;
				ServiceUtil.getOtherfavoriteList(data,String.valueOf(pageNo+1), new ServiceUtil.ServiceListener(){  
					@Override
					public void operationfail() {
						// Clearing the flag on failure lets the next last-item event retry the
						// same page.
						loadingmore = false;
					}
					@Override
					public void operation(JSONObject js) {
						loadingmore = false;
						try {
							JSONObject pagination = js.getJSONObject("pagination");
							totalCount = pagination.getInt("totalCount");
							pageSize = pagination.getInt("pageSize");
							// pageNo comes from the response, so the next load-more asks for the
							// page after the one actually returned.
							pageNo = pagination.getInt("pageNo");
							JSONArray list = pagination.getJSONArray("list");
							for (int i=0;i<list.length();i++){
								JSONObject data = list.getJSONObject(i);
								BuyerBlogData blogdata = new BuyerBlogData();
								blogdata.setCreateDateString(data.getString("createDateString"));
								blogdata.setAppContent(data.getString("appContent"));
								blogdata.setTitle(data.getString("title"));
								blogdata.setId(data.getString("id"));
								blogdata.setPicUrl(data.getString("picUrl"));
								// Appends to the existing rows; loadingmore keeps repeated
								// triggers from asking for the same page again.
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

		@Override
		protected String[] doInBackground(Void... params) {
			// Returning null only lets onPostExecute run; the request itself is started there on
			// the UI thread.
			return null;
		}
	}
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			// Resets to the first page; a refresh doesn't check loadingmore, so it can run while a
			// load-more is pending.
			pageNo=1;
			ServiceUtil.getOtherfavoriteList(data,String.valueOf(pageNo), new ServiceUtil.ServiceListener(){  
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
						// Cleared only after pagination and list have parsed, so a JSONException
						// before this point leaves the old rows on screen.
						items.clear();
						for (int i=0;i<list.length();i++){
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
			// Ends the pull indicator once the request has been started, before its response is
			// handled.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
	}
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
	}
}
