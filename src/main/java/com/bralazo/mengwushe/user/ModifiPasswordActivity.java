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
import android.widget.Toast;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ModifiPasswordActivity extends Activity {
	private SharedPreferences sp;
	private LoadingPage _loading;
	private WebView _web;
	/**
	 * Set by onReceivedError and cleared in the load callback; onPageFinished reads it to pick
	 * loadingfail or loadingsuccess.
	 */
	private Boolean _err = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifipassword);
		sp=getSharedPreferences("mengws", MODE_PRIVATE); 
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();
	}
	private void initview(){
		LinearLayout _pageback=(LinearLayout) findViewById(R.id.pageback);
		_pageback.setOnClickListener(new View.OnClickListener() {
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
	    	public boolean shouldOverrideUrlLoading(WebView view,String url) {
	    		Log.e("url", url);
	    		// Starts false; only the "br" branch forces true, and other urls take whatever the
	    		// base class returns.
	    		boolean bref=false;
	    		// Throws StringIndexOutOfBoundsException for a url shorter than two characters;
	    		// any url starting with "br" is treated as a callback.
	    		if(url.substring(0, 2).equals("br")){ 
	    			// A "br" url is always consumed, even when it matches none of the callbacks
	    			// below.
	    			bref=true;
	    			String[] str=url.split("\\?");
	    		if(str[0].equals("bralazo://editpwdsuccess")){
	    			finish();
	    		}
	    		else if(str[0].equals("bralazo://editpwdfalse")){
	    			// Shows a "password change failed" toast and reloads the form straight through
	    			// the WebView, bypassing the LoadingPage callback.
	    			Toast.makeText(ModifiPasswordActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
	    			_web.loadUrl(CommUtilAndSet._webAddress+"phone/user/buyer/editPwd");
	    		}
	    		else if(str[0].equals("bralazo://token_lost")){
	    			Intent _intent = new Intent(ModifiPasswordActivity.this,LoginActivity.class);
					startActivity(_intent);
					// LoginActivity is started before ActivityManageList.finish() is called.
					ActivityManageList.finish();
	    		}
	    		}
	    		else bref= super.shouldOverrideUrlLoading(view, url);
	    		return bref;
	    	}
	    	@Override  
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	            // Any SSL error cancels the request rather than continuing the load.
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
	    // Assigned after the client is installed but before the load callback is registered, which
	    // is the only place in this class that starts the first load.
	    _loading=(LoadingPage) findViewById(R.id.loading);
	    
	    _loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/editPwd");
			}
		});
	}
}
