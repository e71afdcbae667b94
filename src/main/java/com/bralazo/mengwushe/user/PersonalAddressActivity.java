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

public class PersonalAddressActivity extends Activity {
	private SharedPreferences sp;
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err = false;
	/**
	 * True until a page finishes without error; while it is true onResume does nothing, so the
	 * first load is left to LoadingPage alone.
	 */
	private Boolean binit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaladdress);
		sp=getSharedPreferences("mengws", MODE_PRIVATE); 
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();
	}

	private void initview() {
		LinearLayout _pageback = (LinearLayout) findViewById(R.id.pageback);
		_pageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		_web = (WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (_err) {
					_loading.loadingfail();
				} else {
					// Only a successful finish clears binit; if the first load fails, returning to
					// this screen does not trigger a refresh.
					binit = false;
					_loading.loadingsuccess();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Starts true and is replaced by the base-class result only for urls that do not
				// start with "br".
				boolean bref = true;
				Log.e("123", url);
				// A url shorter than two characters throws here; every url starting with "br" is
				// consumed even if unmatched.
				if (url.substring(0, 2).equals("br")) {
					String[] str = url.split("\\?");
					if (str[0].equals("bralazo://address_edit")) {
						Intent _intent = new Intent(
								PersonalAddressActivity.this,
								PersonalAddressEditActivity.class);
						_intent.putExtra("data", str[1]);
						startActivity(_intent);
					} else if (str[0].equals("bralazo://address_add")) {
						Intent _intent = new Intent(
								PersonalAddressActivity.this,
								PersonalAddressAddActivity.class);
						startActivity(_intent);
					} else if (str[0].equals("bralazo://token_lost")) {
						Intent _intent = new Intent(PersonalAddressActivity.this,LoginActivity.class);
						startActivity(_intent);
						// LoginActivity is started, then ActivityManageList.finish() is called.
						ActivityManageList.finish();
					}
				} else
					bref = super.shouldOverrideUrlLoading(view, url);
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
		_loading = (LoadingPage) findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/address_list");
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// reload the list when coming back after it was shown once
		if(!binit){
			_loading.refresh();
		}
	}
}
