package com.bralazo.mengwushe.shopcart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class OrderlistActivity extends Activity {
	
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err = false;
	private SharedPreferences sp;
	/**
	 * Guards onResume so that no refresh is requested before a page has loaded successfully,
	 * including the first resume right after onCreate.
	 */
	private Boolean binit = true;
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		
		data = this.getIntent().getExtras().getString("data");
		// A missing extra becomes an empty string, so the URL ends in "list?" rather than
		// "list?null".
		if (data == null){
			data = "";
		}
		
		sp = this.getSharedPreferences("mengws", MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		initview();
	}
	
	private void initview(){
		
	  	((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				OrderlistActivity.this.finish();
			}
		});
		
		_web = (WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient() {
            @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (_err){
					_loading.loadingfail();
				}else{
					// Cleared only on success; after a failed first load, onResume still skips the
					// refresh.
					binit = false;
					_loading.loadingsuccess();
				}
			}
            
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            	Log.e("event", view.getUrl());
        		return super.shouldOverrideKeyEvent(view, event);
        	}
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	boolean _r = true;
            	Log.e("111111111", url);
            	// Non-"br" URLs get default handling. Unknown "br" commands return true and are
            	// dropped.
            	if (!url.substring(0, 2).equals("br")){
            		_r = super.shouldOverrideUrlLoading(view, url);
            	}else{
            		String[] str = url.split("\\?");
            		if (str[0].equals("bralazo://showdetails")){
                		Intent _intent = new Intent(OrderlistActivity.this,OrderdetailActivity.class);
                		_intent.putExtra("data", str[1]);
                		OrderlistActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://topay")){
                		Intent _intent = new Intent(OrderlistActivity.this,PayActivity.class);
                		_intent.putExtra("data", str[1]);
                		OrderlistActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://toevaluate")){
                		Intent _intent = new Intent(OrderlistActivity.this,EvaluateActivity.class);
                		_intent.putExtra("data", str[1]);
                		OrderlistActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://token_lost")){
                		Intent _intent = new Intent(OrderlistActivity.this,LoginActivity.class);
                		OrderlistActivity.this.startActivity(_intent);
            			ActivityManageList.finish();	
            		}
            	}
            	return _r;
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Recorded for onPageFinished, which decides the overlay state.
				_err = true;
			}
        });
		if (CommUtilAndSet._clearCache)
			_web.clearCache(true);
        _web.getSettings().setJavaScriptEnabled(true);
        _loading = (LoadingPage) findViewById(R.id.loading);
        _loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err = false;
				// Rebuilt on each call, so refreshes reuse the same query string.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/buyer/order/list?" + data);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the list returns to the foreground, so updates made in detail, payment
		// or evaluation screens show up once a first load has succeeded.
		if (!binit)
			_loading.refresh();
	}
}
