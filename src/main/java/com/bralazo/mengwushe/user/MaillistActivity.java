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
 * 留言列表
 */
public class MaillistActivity extends Activity{
	
	private WebView _web;
	private Boolean _err=false;
	private LoadingPage _loading;
	private SharedPreferences sp;
	/**
	 * Stays true until the first load finishes without error, then stays false for the life of the
	 * activity.
	 */
	private Boolean binit=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_maillist);
		
		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
        this.initview();
	}

	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		_web=(WebView) findViewById(R.id.webView);
		
		_web.setWebViewClient(new WebViewClient(){
					
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(_err)
				{
					_loading.loadingfail();
				}
				else
				{
					// Only a successful load clears binit, so after a failed first load onResume
					// does not refresh and the retry stays with the loading widget.
					binit=false;
					_loading.loadingsuccess();
				}
			}
						
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bflag=true;
				Log.e("url", url);
				
				// 校验协议是否为自定义协议
				if(!url.substring(0,2).equals("br"))
				{
					bflag=super.shouldOverrideUrlLoading(view, url);
				}
				else
				{
					String[] steps = url.split("\\?");
					if(steps[0].equals("bralazo://myemaildelsuccess"))
					{
						// Reloading after a delete shows the list without the removed message.
						_web.reload();
					}
					else if(steps[0].equals("bralazo://mail_detail"))
					{
						//留言详情
						Intent _intent=new Intent(MaillistActivity.this,MailDetailActivity.class);
						_intent.putExtra("data",steps[1]);
						startActivity(_intent);
					}
					else if(steps[0].equals("bralazo://token_lost"))
					{
						//token失效
						Intent _intent=new Intent(MaillistActivity.this,LoginActivity.class);
						// LoginActivity is started before ActivityManageList.finish is called.
						startActivity(_intent);
						ActivityManageList.finish();
					}
				}
				return bflag;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				
				handler.cancel();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
					
				_err=true;
			}
					
		});
				
		if(CommUtilAndSet._clearCache)
		{
			_web.clearCache(true);
		}
				
		_web.getSettings().setJavaScriptEnabled(true);
		
		_loading=(LoadingPage) this.findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load() {
			
			@Override
			public void loading() {
				// Clearing the flag lets a retry after a failed load end in the success view.
				_err=false;
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/user/buyer/"+"mail_list");
			}
		});	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, when binit is still true, so the first load
		// is not doubled by a refresh.
		if(!binit)
		{
			_loading.refresh();
		}
		
	}
}
