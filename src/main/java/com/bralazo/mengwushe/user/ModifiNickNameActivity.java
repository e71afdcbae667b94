package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ModifiNickNameActivity extends Activity {
	private SharedPreferences sp;
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Set by onReceivedError and cleared before each load, so onPageFinished can tell a failed
	 * load from a good one.
	 */
	private Boolean _err = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifinickname);
		sp=getSharedPreferences("mengws", MODE_PRIVATE); 
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();
	}
	private void initview(){
		LinearLayout pageback=(LinearLayout) findViewById(R.id.pageback);
		pageback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		_web=(WebView)findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient() {   
	    	public void onPageFinished(WebView view, String url) { 
	    		super.onPageFinished(view, url);
	    		if(_err){
	    			_loading.loadingfail();
	    		}else{
	    			_loading.loadingsuccess();
	    		}
	    	}
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view,String url) {
	    		Log.e("url", url);
	    		String[] str=url.split("\\?");
	    		if(str[0].equals("bralazo://nicknamesuccess")){
	    			finish();
	    		}
	    		else if(str[0].equals("bralazo://token_lost")){
	    			Intent _intent = new Intent(ModifiNickNameActivity.this,LoginActivity.class);
					startActivity(_intent);
					// LoginActivity is started first, then ActivityManageList.finish() is called.
					ActivityManageList.finish();
	    		}
	    		// Returning true for every url keeps the WebView on the current page; links that
	    		// match neither callback are silently ignored.
	    		return true;
	    	}
	    	@Override  
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	            // Any SSL error cancels the request instead of letting the load proceed.
	            handler.cancel();  
	        }  
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err = true;
			}
	    });
		if(CommUtilAndSet._clearCache){
			_web.clearCache(true);
		}
	    _web.getSettings().setJavaScriptEnabled(true);
	    // The client's callbacks read _loading, so it must be set before any load runs; in this
	    // class loads start only from the callback registered next.
	    _loading=(LoadingPage) findViewById(R.id.loading);
	    
	    _loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/nickname");
			}
		});
	}
}
