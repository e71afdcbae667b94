/*
 * Shows the server's add-address form in a WebView and closes when the page reports that it is
 * done. onCreate loads the stored cookie into CommUtilAndSet and builds the view. The LoadingPage
 * callback resets _err and loads address_add, onReceivedError sets _err, and onPageFinished
 * reports the outcome to LoadingPage. Urls starting with "br" are handled as callbacks; all others
 * get default WebViewClient handling.
 */
package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class PersonalAddressAddActivity extends Activity {
	private SharedPreferences sp;
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Marks a failed load; cleared by the load callback, read in onPageFinished.
	 */
	private Boolean _err = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaladdressadd);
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
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view,String url) {
	    		Log.e("123", url);
	    		// Stays true for every "br" url and is replaced by the base class result
	    		// otherwise.
	    		boolean bref=true;
	    		// Urls under two characters throw; anything starting with "br" is taken as a
	    		// callback and never loaded.
	    		if(url.substring(0, 2).equals("br")){ 
		    		String[] str=url.split("\\?");
		    		if(str[0].equals("bralazo://address")){
		    			// When the address list started this screen, its onResume reloads the list
		    			// after this finish.
		    			finish();
		    		}
		    		else if(str[0].equals("bralazo://address_add_success")){
		    			finish();
		    		}
		    		else if(str[0].equals("bralazo://token_lost")){
		    			Intent _intent = new Intent(PersonalAddressAddActivity.this,LoginActivity.class);
						startActivity(_intent);
						// Opens LoginActivity before calling ActivityManageList.finish().
						ActivityManageList.finish();
		    		}
	    		}
	    		else bref= super.shouldOverrideUrlLoading(view, url);
	    		return bref;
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
				// Loaded whenever LoadingPage invokes the callback.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/address_add");
			}
		});
	}
}
