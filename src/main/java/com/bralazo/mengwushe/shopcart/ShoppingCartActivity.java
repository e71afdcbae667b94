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
import com.bralazo.mengwushe.product.CategoryActivity;
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ShoppingCartActivity extends Activity {
	
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err = false;
	/**
	 * Stays true until the first error-free page finish, and onResume refreshes only after that.
	 * Changes made in checkout or detail screens therefore appear when the cart comes back to the
	 * front.
	 */
	private Boolean binit = true;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		sp = this.getSharedPreferences("mengws", MODE_PRIVATE);
		// The stored cookie goes to CommUtilAndSet before initview, so it is in place before any
		// load starts; a missing preference gives "".
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();
	}
	
	private void initview(){
		
	  	((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ShoppingCartActivity.this.finish();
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
					// Set only on success; a failed first load leaves refresh disabled in
					// onResume.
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
            	Log.e("123", url);
            	// URLs that don't start with "br" load normally. Unknown "br" commands are
            	// swallowed because _r stays true.
            	if (!url.substring(0, 2).equals("br")){
            		_r = super.shouldOverrideUrlLoading(view, url);
            	}else{
            		String[] str = url.split("\\?");
            		if (str[0].equals("bralazo://tocheckout")){
                		Intent _intent = new Intent(ShoppingCartActivity.this,CheckOutActivity.class);
                		_intent.putExtra("data", str[1]);
                		ShoppingCartActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://toproductdetail")){
                		Intent _intent = new Intent(ShoppingCartActivity.this,ProductDetailActivity.class);
                		_intent.putExtra("data", str[1]);
                		ShoppingCartActivity.this.startActivity(_intent);
            		}else if (str[0].equals("bralazo://productlist")){
                		Intent intent = new Intent(ShoppingCartActivity.this,CategoryActivity.class);
                		ShoppingCartActivity.this.startActivity(intent);
                		// The cart finishes after starting CategoryActivity, so Back from the
                		// category screen does not return to the cart.
                		ShoppingCartActivity.this.finish();
            		}else if (str[0].equals("bralazo://token_lost")){
                		Intent _intent = new Intent(ShoppingCartActivity.this,LoginActivity.class);
                		ShoppingCartActivity.this.startActivity(_intent);
            			ActivityManageList.finish();	
            		}
            	}
            	return _r;
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only sets the flag; onPageFinished turns it into the failure state.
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
				// No query string is appended here, unlike the order screens, so every load and
				// refresh requests the same address.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/buyer/shopcart/list");
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the initial resume because binit is still true; afterwards each return to the
		// foreground refreshes the cart.
		if (!binit)
			_loading.refresh();
	}
}
