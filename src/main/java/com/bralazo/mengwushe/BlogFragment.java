/*
 * Fragment that shows a paged blog list in a pull-to-refresh ListView, reusing one cached root
 * view across view recreations. RefreshDataTask asks ServiceUtil.getBlogList for page 1 and
 * rebuilds items. LoadmoreDataTask asks for the next page when the last row becomes visible and
 * appends to items. Both tasks do nothing in the background; their work runs in onPostExecute on
 * the UI thread. The pageNo, pageSize and totalCount values from each reply decide whether another
 * page exists, and loadingmore keeps a second next-page request from starting while one is out.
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
import com.bralazo.mengwushe.adapter.BlogAdapter;
import com.bralazo.mengwushe.blog.BlogDetailActivity;
import com.bralazo.mengwushe.data.BlogData;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment for displaying the blog list.
 * 
 */
public class BlogFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	private BlogAdapter adapter;

	private View _root;

	/**
	 * Backing list shared with BlogAdapter; it is changed in place and the adapter is then
	 * notified.
	 */
	private List<BlogData> items;
	
	/**
	 * pageNo, pageSize and totalCount are all zero until the first reply, so no next page is
	 * requested before then.
	 */
	private int pageNo;
	
	private int pageSize;
	
	private int totalCount;
	/**
	 * Set while a next-page request is out; cleared by either listener method.
	 */
	private boolean loadingmore;// 下一页还没回来
	
	private Context _context;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The root is built once and returned again on later calls, so the list, its listeners and
		// its data survive the fragment's view being recreated.
		if (_root == null) {
			_context = this.getActivity();
			_root = inflater.inflate(R.layout.blogfragment, container, false);
			mPullRefreshListView = (PullToRefreshListView) _root
					.findViewById(R.id.pull_refresh_list);
			actualListView = mPullRefreshListView.getRefreshableView();
			registerForContextMenu(actualListView);
			initListView();
		}
		return _root;
	}
	
	private void initListView(){
		
		items = new ArrayList<BlogData>();
		// Default head picture decoded once and passed to the adapter.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.buyer_head_pic);
		adapter = new BlogAdapter(_context,bmp,items);
		actualListView.setAdapter(adapter);
		
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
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
				// Rows are looked up one index lower than the clicked position: position 3 reads
				// items.get(2).
				intent.putExtra("data", items.get(position-1).getId());
				startActivity(intent);
			}
		});
		
		new RefreshDataTask().execute();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached root from its old parent so onCreateView can hand the same view to a
		// new container.
		if (_root != null) {
			((ViewGroup) _root.getParent()).removeView(_root);
		}
	}
	
	/**
	 * doInBackground returns null at once; the task only serves to run onPostExecute on the UI
	 * thread.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			// Always starts from the first page; the reply then replaces the counters.
			pageNo = 1;
			ServiceUtil.getBlogList(String.valueOf(pageNo), new ServiceUtil.ServiceListener() {
				
				@Override
				public void operationfail() {
					
				}
				
				@Override
				public void operation(JSONObject js) {	
					try {
						// A reply without success=true opens LoginActivity and then calls
						// ActivityManageList.finish(), which closes the registered activities and
						// exits the process.
						if (js.getBoolean("success")) {
							JSONObject pagination = js.getJSONObject("pagination");
							// These counters are what LoadmoreDataTask checks before asking for
							// another page.
							totalCount = pagination.getInt("totalCount");
							pageSize = pagination.getInt("pageSize");
							pageNo = pagination.getInt("pageNo");
							JSONArray list = pagination.getJSONArray("list");
							items.clear();

                            // An empty BlogData is put at index 0 ahead of the real entries on
                            // every refresh.
                            BlogData first = new BlogData();

                            items.add(first);

							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								BlogData blogdata = new BlogData();
								blogdata.setBlogName(data.getString("blogName"));
								blogdata.setCreateDate(data.getString("createDate"));
								blogdata.setHeadPic(data.getString("headPic"));
								blogdata.setTitle(data.getString("title"));
								blogdata.setId(data.getString("id"));
								blogdata.setBlogId(data.getString("blogId"));
								items.add(blogdata);
							}
							adapter.notifyDataSetChanged();
						}else{
							Intent _intent = new Intent(_context, LoginActivity.class);
							startActivity(_intent);
							ActivityManageList.finish();
						}
					} catch (JSONException e) {
						// A missing key stops parsing partway; rows already added stay in items,
						// but the adapter is not notified.
						e.printStackTrace();
					}
				}
			});

			// Runs as soon as getBlogList returns, whether or not its listener has been called
			// yet.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fires on every last-item-visible event; the check below decides whether a request is
	 * actually sent.
	 */
	private class LoadmoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			// Example: pageSize 10, pageNo 2, totalCount 25 gives 20 < 25, so page 3 is requested;
			// after page 3, 30 < 25 fails and loading stops.
			if (!loadingmore && pageSize*pageNo < totalCount) {
				loadingmore = true;
				ServiceUtil.getBlogList(String.valueOf(pageNo + 1),	new ServiceUtil.ServiceListener() {

					@Override
					public void operationfail() {
						// Cleared on failure so the next last-item event can try the same page
						// again.
						loadingmore = false;
					}

					@Override
					public void operation(JSONObject js) {
						// Cleared before parsing, so a parse error still lets later requests go
						// out.
						loadingmore = false;

						try {

							// This reply's success flag is not read; the pagination object is
							// parsed directly.
							JSONObject pagination = js.getJSONObject("pagination");
							totalCount = pagination.getInt("totalCount");
							pageSize = pagination.getInt("pageSize");
							pageNo = pagination.getInt("pageNo");
							JSONArray list = pagination.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject data = list.getJSONObject(i);
								BlogData blogdata = new BlogData();
								blogdata.setBlogName(data.getString("blogName"));
								blogdata.setCreateDate(data.getString("createDate"));
								blogdata.setHeadPic(data.getString("headPic"));
								blogdata.setTitle(data.getString("title"));
								blogdata.setId(data.getString("id"));
								blogdata.setBlogId(data.getString("blogId"));
								// New entries are appended after the rows already shown, keeping
								// the placeholder at index 0.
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
