/*
 * Shows the user's coupon list in a WebView and reacts to bralazo commands from it by opening
 * GetCouponActivity or LoginActivity. Once a page has finished without error, binit becomes false
 * and each later onResume refreshes the LoadingPage, so coming back from another screen reloads
 * the list. _err is reset by the load callback, set by onReceivedError and read in onPageFinished.
 */
package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Context;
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

/**
 * 优惠券界面
 */
public class CouponActivity extends Activity{
	
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err=false;
	
	/**
	 * True until a page finishes without error; gates the refresh in onResume.
	 */
	private Boolean binit=true;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);

		// The saved cookie, or "" when none exists, goes to CommUtilAndSet before the WebView is
		// set up.
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));

		initview();
	}
	
	/**
	 * 初始化界面
	 */
	private void initview(){
		
		//返回键
		((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		_web=(WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancels the request on a certificate error.
				handler.cancel();
			};

			// 错误返回
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err=true;
			}

			//重写所有载入页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Boolean _ret=true;
				
				Log.e("url", url);
				
				// Every URL is split, not only "br" ones. str[0] is the part before '?'.
				String[] str = url.split("\\?");
				
				//判断跳转
				if(str[0].equals("bralazo://coupon_list")){
					Intent _intent=new Intent(CouponActivity.this,GetCouponActivity.class);
					startActivity(_intent);
				}else if(str[0].equals("bralazo://token_lost")) {
					Intent _intent = new Intent(CouponActivity.this, LoginActivity.class);
					startActivity(_intent);
					ActivityManageList.finish();
				}
				
				return _ret;
			};

			// 网页跳转结束后
			public void onPageFinished(WebView view, String url) { 
				super.onPageFinished(view, url);
				if(_err){
					_loading.loadingfail();
				}else{
					// Cleared only on success; a failed first load leaves binit true, so onResume
					// requests no refresh.
					binit=false;
					_loading.loadingsuccess();	
				}
			}

		});
		
		//判断是否清除缓存
		if(CommUtilAndSet._clearCache){
			_web.clearCache(true);
		}
		
		//启用JavaScript
		_web.getSettings().setJavaScriptEnabled(true);
		
		_loading=(LoadingPage) findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load() {
			@Override
			public void loading() {
				_err=false;
				// Clears the error flag before each request so stale failures are not reported.
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/user/buyer/coupon_list");
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//activity真正活动刷新界面
		if(!binit){
			// onResume also runs right after onCreate; binit is still true then, so no refresh is
			// requested at that point, only on later resumes.
			_loading.refresh();
		}
	}
}
