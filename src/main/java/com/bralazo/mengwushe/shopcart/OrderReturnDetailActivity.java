/*
 * Shows the detail of one return order, with the intent's "data" extra as the page query. The
 * WebView client swallows every link. refreshlistreturn closes the screen, and token_lost opens
 * login and then calls ActivityManageList.finish(). The page's load state follows the same pattern
 * as the list screen: _err is set on error, cleared before each load, and chooses the loading
 * widget's fail or success view.
 */
package com.bralazo.mengwushe.shopcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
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

public class OrderReturnDetailActivity extends Activity {

	private LoadingPage _loading;
	private WebView _web;
	private String data;
	private Boolean _err=false;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderreturndetail);
		// The caller must supply a "data" extra; OrderListReturnActivity passes the query of its
		// orderreturndetail link.
		data=getIntent().getExtras().getString("data");
		sp= this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();

	}

	
	/*
	 * 执行外部定义的函数时应该传递相关的数据过去，这样js里面就可以直接获取这个数据了
	 */
	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OrderReturnDetailActivity.this.finish();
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
                	 
                	_loading.loadingsuccess();
                	 
                }
            }
            
            public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
				// Never changed, so every URL is consumed and the WebView navigates nowhere by
				// itself.
				boolean _result=true;
				String[] str=arg1.split("\\?");
				if(str[0].equals("bralazo://refreshlistreturn"))
				{
					// When this screen was opened from OrderListReturnActivity, closing it lets
					// that list reload in its onResume.
					OrderReturnDetailActivity.this.finish();
				}else
				if(str[0].equals("bralazo://token_lost"))
				{
					Intent _intent=new Intent(OrderReturnDetailActivity.this,LoginActivity.class);
					OrderReturnDetailActivity.this.startActivity(_intent);
				    ActivityManageList.finish();
				}
				
				
				return _result ;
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
				// For example, a data value of "id=9" loads _webAddress +
				// "phone/buyer/order/orderreturndetail?id=9".
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/buyer/order/orderreturndetail?"+data);
			}
			
		});
	
	}
}
