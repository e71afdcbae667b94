package com.bralazo.mengwushe.blog;

import android.app.Activity;
import android.content.Context;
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
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class OtherBlogIndexActivity extends Activity {
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Reset before each load, set by onReceivedError, and read in onPageFinished.
	 */
	private Boolean _err = false;
	private SharedPreferences sp;
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherblogindex);
		data = this.getIntent().getExtras().getString("data");
		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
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

		_web = (WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (_err)
					_loading.loadingfail();
				else
					_loading.loadingsuccess();
			}

			// Links with the app's own "bralazo://" scheme open native screens
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				Log.e("123", url);
				// Only the first two characters are checked, so any URL starting with "br" is
				// handled here and never loaded by the WebView.
				if (url.substring(0, 2).equals("br")) {
					String[] str = url.split("\\?");
					if (str[0].equals("bralazo://myfavorite")) {
						String[] ids = str[1].split("\\=");
						Intent _intent = new Intent(OtherBlogIndexActivity.this,OtherFavoriteActivity.class);
						_intent.putExtra("data", ids[1]);
						startActivity(_intent);
					} else if (str[0].equals("bralazo://myblogarticle")) {
						String[] ids = str[1].split("\\=");
						Intent _intent = new Intent(OtherBlogIndexActivity.this,OtherBlogActivity.class);
						_intent.putExtra("data", ids[1]);
						startActivity(_intent);
					} else if (str[0].equals("bralazo://token_lost")) {
						Intent _intent = new Intent(OtherBlogIndexActivity.this,LoginActivity.class);
						startActivity(_intent);
						// After LoginActivity starts, ActivityManageList.finish is called.
						ActivityManageList.finish();
					}
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err = true;
			}
		});

		// When the shared flag is set, the cache is cleared before the page is loaded.
		if (CommUtilAndSet._clearCache)
			_web.clearCache(true);
		_web.getSettings().setJavaScriptEnabled(true);

		_loading = (LoadingPage) findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/"
						+ data + "/index");
			}
		});
	}
}
