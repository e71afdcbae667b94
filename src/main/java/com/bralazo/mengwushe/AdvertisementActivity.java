/*
 * Shows the page named by the "address" intent extra in a WebView, with a LoadingPage widget
 * starting the load and showing its outcome. The URL is loaded only from the loading() callback
 * registered with LoadingPage, which first clears the _err flag. The WebViewClient sets _err when
 * a load error is reported, and onPageFinished reads it to call either loadingfail() or
 * loadingsuccess(). _err is shared between these callbacks, so its reset must come before each
 * load.
 */
package com.bralazo.mengwushe;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class AdvertisementActivity extends Activity  {
	
	private WebView _web;
	
	private LoadingPage _loading;
	
	private String address;
	
	private Boolean _err=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		
		// The launching intent must carry extras with an "address" string; with no extras
		// getExtras() returns null and this line throws.
		address = this.getIntent().getExtras().getString("address");
		
		initview();
	}
	
	@SuppressWarnings("deprecation")
	private void initview(){
		
		LinearLayout _back = (LinearLayout) this.findViewById(R.id.pageback);
		_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdvertisementActivity.this.finish();
			}
		});
		
		_web = (WebView) this.findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){

			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				// _err was set by onReceivedError during this load, so any error reported before
				// the page finishes turns the result into a failure.
				if(_err){
					_loading.loadingfail();
				}else{
					_loading.loadingsuccess();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url", url);
				// urls starting with "br" are swallowed instead of being loaded
				String prefix = url.substring(0, 2);
				if(!prefix.equals("br")){
					// Other URLs fall through to the default WebViewClient behaviour, which
					// returns false and lets the WebView load them itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// Cancelling makes the WebView stop loading a page whose certificate fails,
				// instead of going on.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Stays set until the next loading() call clears it.
				_err = true;
			}
			
		});
		
		// With the global _clearCache switch on, the WebView cache, disk files included, is
		// emptied before anything is loaded.
		if (CommUtilAndSet._clearCache) {
			_web.clearCache(true);
		}
		WebSettings webseting = _web.getSettings();
		webseting.setJavaScriptEnabled(true);
		_loading = (LoadingPage) this.findViewById(R.id.loading);
		_loading.setLoadfun(new LoadingPage.Load() {
			
			@Override
			public void loading() {
				_err = false;
				_web.loadUrl(address);
			}
		});

	}

}
