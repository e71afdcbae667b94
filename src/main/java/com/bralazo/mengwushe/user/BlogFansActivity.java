/*
 * Shows the user's fans web page in a WebView and turns bralazo links tapped there into native
 * navigation. The cookie stored in preferences is pushed into CommUtilAndSet in onCreate before
 * initview, and the WebView is loaded only through the LoadingPage callback. _err links the client
 * callbacks: reset before each load, set by onReceivedError, read by onPageFinished to pick
 * loadingfail or loadingsuccess.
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
import com.bralazo.mengwushe.blog.OtherBlogIndexActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

/**
 * 粉丝界面
 */
public class BlogFansActivity extends Activity{
	
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err=false;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blogfans);

		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);

		// Falls back to "" when no cookie was saved; runs before initview so the value is in place
		// before the first load.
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
				// Stops the request when the certificate check fails rather than proceeding.
				handler.cancel();
			};

			// 错误返回
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err=true;
			}

			//重写看都载入页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Boolean _ret=true;
				
				Log.e("url", url);
				
				//判断是否是bralazo指令
				if(!url.substring(0, 2).equals("br")){
					//令其正常运行
					_ret=super.shouldOverrideUrlLoading(view, url);
				}else{
					// Any URL whose first two characters are "br" lands here; str[0] is everything
					// before the first '?'.
					String[] str = url.split("\\?");
					
					//判断跳转
					if(str[0].equals("bralazo://othersindex")){
						Intent _intent=new Intent(BlogFansActivity.this,OtherBlogIndexActivity.class);
						_intent.putExtra("data", str[1]);
						startActivity(_intent);
					}else if(str[0].equals("bralazo://token_lost")) {
						Intent _intent = new Intent(BlogFansActivity.this, LoginActivity.class);
						startActivity(_intent);
						ActivityManageList.finish();
					}
				}
				
				// True for bralazo URLs, so the WebView does not try to open them itself;
				// otherwise the default result.
				return _ret;
			};

			// 网页跳转结束后
			public void onPageFinished(WebView view, String url) { 
				super.onPageFinished(view, url);
				if(_err){
					_loading.loadingfail();
				}else{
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
				// Reset here so onPageFinished reflects only errors from this attempt.
				_err=false;
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/blog/buyer/my_fans");
			}
		});
	}
}
