/*
 * Shows the buyer application web page in a WebView and turns the page's custom-scheme navigations
 * into app actions. onCreate restores the saved cookie through CommUtilAndSet before initview
 * wires the views. The only loadUrl call sits inside the LoadingPage callback, so nothing loads
 * until that widget calls it. The _err flag is reset before each load, set by onReceivedError, and
 * read in onPageFinished to put the loading widget into its fail or success state.
 */
package com.bralazo.mengwushe.blog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;
import com.bralazo.mengwushe.widgets.LoadingPage.Load;

public class ApplybuyerActivity extends Activity {
	
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Boxed Boolean that only onReceivedError sets; it stays true until the next loading() call
	 * resets it, so a retry starts clean.
	 */
	private Boolean _err = false;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applybuyer);
		
		sp = getSharedPreferences("mengws", MODE_PRIVATE);  
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		initview();
	}
	
	private void initview(){
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplybuyerActivity.this.finish();
			}
		});
		
		_web = (WebView) this.findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(_err){
					_loading.loadingfail();
				}
				else{
					_loading.loadingsuccess();
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url", url);
				String[] str = url.split("\\?");
				// A refused application does nothing here, and the user stays on this page.
				if (str[0].equals("bralazo://applybuyerfalse")) {
					
				}
				else if(str[0].equals("bralazo://applybuyersuccess")){
					// On success the publish screen replaces this one.
					Intent _intent = new Intent(ApplybuyerActivity.this, PublishBlogActivity.class);
					ApplybuyerActivity.this.startActivity(_intent);
					ApplybuyerActivity.this.finish();
				}
				else if(str[0].equals("bralazo://token_lost")){
					// On a lost token the login screen is started before
					// ActivityManageList.finish() runs.
					Intent _intent = new Intent(ApplybuyerActivity.this, LoginActivity.class);
					ApplybuyerActivity.this.startActivity(_intent);
					ActivityManageList.finish();
				}
				// Returning true for every URL means the WebView never follows a link by itself,
				// and addresses matching none of the three cases are ignored.
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err = true;
			}
		});
		// Runs once, before JavaScript is enabled and before any page load.
		if(CommUtilAndSet._clearCache){
			_web.clearCache(true);
		}
		_web.getSettings().setJavaScriptEnabled(true);
		
		_loading = (LoadingPage) this.findViewById(R.id.loading);
		_loading.setLoadfun(new Load() {
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/blog/buyer/apply");
			}
		});
		
		
	}
	
	
}
