package com.bralazo.mengwushe.shopcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.user.PersonalAddressAddActivity;
import com.bralazo.mengwushe.user.PersonalAddressEditActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

/*
 * 结算地址选择页面，分为传递地址Id和关闭页面，这里要注意下页面返回的时候如果是底层页返回页面正常关闭
 */
public class AddressActivity extends Activity {
	
	private LoadingPage _loading;
	private WebView _web;
	/**
	 * Set to true when the WebView reports an error and reset to false just before each load, so
	 * it describes only the latest attempt.
	 */
	private Boolean _err=false;
	/**
	 * Stays true until the first page finishes without error, so onResume does not refresh before
	 * then.
	 */
	private Boolean binit=true;
	private SharedPreferences sp;
	private String data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		sp= this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		// The caller must put a "data" extra in the intent; it is appended unchanged as the query
		// string of the page URL.
		data=getIntent().getExtras().getString("data");
		initview();

	}

	
	/*
	 * 执行外部定义的函数时应该传递相关的数据过去，这样js里面就可以直接获取这个数据了
	 */
	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// After a failed load there is no page script to answer, so the screen closes at
				// once; otherwise the page's own getAddressid() decides what happens next.
				if(_err)
					AddressActivity.this.finish();
				else
					_web.loadUrl("javascript:getAddressid()");
			}
			
		});
		_web=(WebView)this.findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){
			 
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);;
                // onPageFinished also runs after a failed load, so _err chooses between the fail
                // and success views; only a clean load clears binit.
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
				boolean _result=true;
				// Only URLs starting with "br" are treated as app commands; any URL shorter than
				// two characters throws here.
				if(!arg1.substring(0, 2).equals("br"))
				{
					_result=super.shouldOverrideUrlLoading(arg0, arg1);
				}else
				{
					
					// str[0] is the command and str[1] its query, so the branches that pass str[1]
					// on need a '?' in the link.
					String[] str=arg1.split("\\?");
					if(str[0].equals("bralazo://returncheckout"))
					{
						Intent _intent=new Intent();
						_intent.putExtra("data", str[1]);
						// Result code 1000 carries the raw query in "data";
						// CheckOutActivity.onActivityResult decodes that extra.
						AddressActivity.this.setResult(1000, _intent);
						AddressActivity.this.finish();
					}else
					if(str[0].equals("bralazo://address_edit"))
					{
						Intent _intent=new Intent(AddressActivity.this,PersonalAddressEditActivity.class);
						 _intent.putExtra("data", str[1]);
						 AddressActivity.this.startActivity(_intent); 
					}else
					if(str[0].equals("bralazo://address_add"))
					{
						Intent _intent=new Intent(AddressActivity.this,PersonalAddressAddActivity.class);
						AddressActivity.this.startActivity(_intent);  
					}else
					if(str[0].equals("bralazo://token_lost"))
					{
						Intent _intent=new Intent(AddressActivity.this,LoginActivity.class);
						AddressActivity.this.startActivity(_intent);
					    ActivityManageList.finish();
					}
					
				}
				
				
				// Stays true for every "br" link, including unknown commands, so the WebView never
				// tries to navigate to them.
				return _result ;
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
				// For example, a data value of "id=5" loads _webAddress +
				// "phone/buyer/order/addresslist?id=5".
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/buyer/order/addresslist?"+data);
			}
			
		});
	
	}

	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back does what the back button does (the page script, or a close when the page failed
	        // to load), and repeats are ignored so holding the key sends it once.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
	        	if(_err)
	        		AddressActivity.this.finish();
	        	else
	        		_web.loadUrl("javascript:getAddressid()");
	            return true;  
	        }  
	   
	        return super.onKeyDown(keyCode, event);  
	    }  
	  
	@Override
	public void onResume()
	{
		super.onResume();
		// Coming back from the edit or add screens reloads the list so that their changes show.
		if(!binit)
			_loading.refresh();
	}
}
