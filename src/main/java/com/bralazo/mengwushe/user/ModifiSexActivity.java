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

public class ModifiSexActivity extends Activity {
	private SharedPreferences sp;
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * True only after onReceivedError during the current load; the load callback resets it first.
	 */
	private Boolean _err = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifisex);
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
	    		if(str[0].equals("bralazo://sexsuccess")){
	    			finish();
	    		}
	    		else if(str[0].equals("bralazo://token_lost")){
	    			Intent _intent = new Intent(ModifiSexActivity.this,LoginActivity.class);
					startActivity(_intent);
					// Opens LoginActivity, then calls ActivityManageList.finish().
					ActivityManageList.finish();
	    		}
	    		// Every url is consumed, so the page can never navigate away; unmatched urls do
	    		// nothing.
	    		return true;
	    	}
	    	@Override  
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	            // SSL errors cancel the request.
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
	    _loading=(LoadingPage) findViewById(R.id.loading);
	    
	    _loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				// The same url is loaded each time LoadingPage invokes this callback.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/infosex");
			}
		});
	}
}
