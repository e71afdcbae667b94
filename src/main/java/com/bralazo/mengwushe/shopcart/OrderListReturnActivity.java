/*
 * Shows the buyer's return-order list in a WebView whose page URL needs no data from the intent.
 * Every link the page tries to open is intercepted. orderreturndetail opens
 * OrderReturnDetailActivity with the link's query, and token_lost opens login. binit becomes false
 * after the first clean load, so returning to the screen, for example from a detail page, reloads
 * the list through the loading widget.
 */
package com.bralazo.mengwushe.shopcart;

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
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class OrderListReturnActivity extends Activity {

	private LoadingPage _loading;
	private WebView _web;
	/**
	 * Set by onReceivedError and cleared before each load; it picks the fail or success view.
	 */
	private Boolean _err=false;
	/**
	 * Stays true until the first clean load, so onResume skips refreshing until then.
	 */
	private Boolean binit=true;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlistreturn);
		sp= this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();

	}

	
	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OrderListReturnActivity.this.finish();
			}
			
		});
		_web=(WebView)this.findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){
			 
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);;
                if(_err)
                {
                	_loading.loadingfail();
                }else
                {
                	binit=false;
                	_loading.loadingsuccess();
                	 
                }
            }
            
			public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
				Log.e("url", arg1);
				// There is no "br" check here: every URL, of any scheme, ends up returning true,
				// so the WebView never follows a link itself and only the two commands below act.
				String[] str=arg1.split("\\?");
				if(str[0].equals("bralazo://orderreturndetail"))
				{
					Intent _intent=new Intent(OrderListReturnActivity.this,OrderReturnDetailActivity.class);
					// The query after '?' is passed on as the detail screen's "data" extra, so the
					// link needs a '?'.
					_intent.putExtra("data", str[1]);
					OrderListReturnActivity.this.startActivity(_intent);
				}else
				if(str[0].equals("bralazo://token_lost"))
				{
					Intent _intent=new Intent(OrderListReturnActivity.this,LoginActivity.class);
					OrderListReturnActivity.this.startActivity(_intent);
				    ActivityManageList.finish();
				}
					
				return true ;
			}
			
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error ) {
				// Cancelling on a certificate error stops that load instead of continuing.
				handler.cancel() ;
			}
			
			   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        super.onReceivedError(view, errorCode, description, failingUrl);
			        _err=true;
			    }
			
		});
		if(CommUtilAndSet._clearCache)
			_web.clearCache(true);
	     _web.getSettings().setJavaScriptEnabled(true);
	 	_loading=(LoadingPage)this.findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load(){

			@Override
			public void loading() {
				_err=false;
				// Clearing _err first lets a retry after a failure show success.
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/buyer/order/listreturn");
			}
			
		});
	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the list on each return once the first load has succeeded.
		if(!binit)
			_loading.refresh();
	}
	
	
}
