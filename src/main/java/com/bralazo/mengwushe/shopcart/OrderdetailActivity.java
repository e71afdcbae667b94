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
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class OrderdetailActivity extends Activity {
	
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err = false;
	private SharedPreferences sp;
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		
		data = this.getIntent().getExtras().getString("data");
		
		sp = this.getSharedPreferences("mengws", MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate too, not only on returning from another screen.
		_web.reload();
	}
	
	private void initview(){
		
	  	((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				OrderdetailActivity.this.finish();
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
            	Log.e("123", url);
            	// Only URLs starting with "br" are treated as in-app commands. A URL shorter than
            	// two characters makes substring throw.
            	if (!url.substring(0, 2).equals("br")){
            		_r = super.shouldOverrideUrlLoading(view, url);
            	}else{
            		String[] str = url.split("\\?");
            		if (str[0].equals("bralazo://orderservice")){
                		Intent _intent = new Intent(OrderdetailActivity.this,OrderServiceActivity.class);
                		_intent.putExtra("data", str[1]);
                		OrderdetailActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://toproductdetail")){
                		Intent _intent = new Intent(OrderdetailActivity.this,ProductDetailActivity.class);
                		_intent.putExtra("data", str[1]);
                		OrderdetailActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://refreshlist")){
            			// Closing returns to OrderlistActivity, whose onResume calls
            			// LoadingPage.refresh once a load there has succeeded.
            			OrderdetailActivity.this.finish();
            		}else if (str[0].equals("bralazo://refreshorderlist")){
            			// Unmatched "br" URLs return true and are ignored.
            			_web.reload();
            		}else if (str[0].equals("bralazo://token_lost")){
                		Intent _intent = new Intent(OrderdetailActivity.this,LoginActivity.class);
                		OrderdetailActivity.this.startActivity(_intent);
            			ActivityManageList.finish();	
            		}
            	}
            	return _r;
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only marks the failure; onPageFinished then shows the failure state.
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
				// Built again on every callback, so retries reuse the same order query string.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/buyer/order/showdetails?" + data);
			}
		});
	}
}
