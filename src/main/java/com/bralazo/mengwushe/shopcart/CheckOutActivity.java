package com.bralazo.mengwushe.shopcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.Pay;
import com.bralazo.mengwushe.widgets.LoadingPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * 订单结算页面，分为传递地址Id和关闭页面，这里要注意下页面返回的时候如果是底层页返回页面正常关闭
 */
public class CheckOutActivity extends Activity {
	
	private LoadingPage _loading;
	private WebView _web;
	/**
	 * activity and context both hold this instance, so the anonymous listeners below can reach it.
	 */
	private Activity activity;
	private Context context;
	private SharedPreferences sp;
	/**
	 * Set by onReceivedError and cleared before each load; onPageFinished reads it to choose the
	 * loading widget's state.
	 */
	private Boolean _err=false;
	private String data;
	// 页面布局与地址, PayActivity 换成订单支付页
	protected int _layout=R.layout.activity_checkout;
	/**
	 * Ends in '?' so that the data extra becomes the query string.
	 */
	protected String _page="phone/buyer/order/checkout?";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		setContentView(_layout);
		sp= this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		// The caller must supply a "data" extra; it is appended unchanged to _page.
		data=getIntent().getExtras().getString("data");
		activity=this;
		initview();

	}

	
	/*
	 * 执行外部定义的函数时应该传递相关的数据过去，这样js里面就可以直接获取这个数据了
	 */
	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Back closes directly here, with no page script involved.
				CheckOutActivity.this.finish();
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
				boolean _result=true;
				// Logs every URL the page tries to open, before any filtering.
				Log.e("xxxxxx", arg1);
				// Only URLs starting with "br" are app commands; anything shorter than two
				// characters throws here.
				if(!arg1.substring(0, 2).equals("br"))
				{
					_result=super.shouldOverrideUrlLoading(arg0, arg1);
				}else
				{
					
					// str[0] is the command and str[1] its query; the address and pay branches
					// read str[1], so their links need a '?'.
					String[] str=arg1.split("\\?");
					if(str[0].equals("bralazo://address"))
					{
						Intent _intent=new Intent(CheckOutActivity.this,AddressActivity.class);
						_intent.putExtra("data", str[1]);
						 // Neither the request code nor the result code is checked when the result
						 // comes back; only the returned extra matters.
						 CheckOutActivity.this.startActivityForResult(_intent, 1000); 
					}else
					if(str[0].equals("bralazo://zfbpay"))
					{
						//调用支付宝支付接口
						try {
							// Each field stays "" when the query lacks its key.
							String subject="";
							String subjectdetail="";
							String money="";
							String orderno="";
							// The query is split first and each value decoded after, so an '&' or
							// '=' inside a value stays in it.
							String[] paras=str[1].split("&");
							for(int i=0;i<paras.length;i++)
							{
								// Each pair needs a value after '='. For example "price=12.50"
								// decodes to money "12.50", and "productname=%E4%B8%AD" decodes
								// from UTF-8 to one character.
								String[] detail=paras[i].split("=");
								if(detail[0].equals("productname"))
									subject=URLDecoder.decode(detail[1], "UTF-8");
								else
								if(detail[0].equals("productdetail"))
									subjectdetail=URLDecoder.decode(detail[1], "UTF-8");
								else
								if(detail[0].equals("price"))
									money=URLDecoder.decode(detail[1], "UTF-8");
								else
								if(detail[0].equals("orderno"))
									orderno=URLDecoder.decode(detail[1], "UTF-8");
							}
							// Pay is given this activity. Success shows a toast and closes the
							// checkout, while fail and doubt only show a toast and leave the page
							// open.
							Pay pay= new Pay(activity);
							pay.pay(subject, subjectdetail, money, orderno, new Pay.PayResultProcess(){

								@Override
								public void success() {
									Toast.makeText(context, CheckOutActivity.this.getString(R.string.paysuccess), Toast.LENGTH_SHORT).show();
									CheckOutActivity.this.finish();
								}

								@Override
								public void fail() {
									Toast.makeText(context, CheckOutActivity.this.getString(R.string.payfail), Toast.LENGTH_SHORT).show();
									
								}

								@Override
								public void doubt() {
									Toast.makeText(context, CheckOutActivity.this.getString(R.string.paydoubt), Toast.LENGTH_SHORT).show();
									
								}
								
							});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}else
					if(str[0].equals("bralazo://token_lost"))
					{
						Intent _intent=new Intent(CheckOutActivity.this,LoginActivity.class);
						CheckOutActivity.this.startActivity(_intent);
					    ActivityManageList.finish();
					}
					
					// Every "br" link is consumed, handled or not, so the WebView never loads it.
					_result=true;
				}
				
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
				// Clearing _err here makes each retry start clean; the URL depends on _page, so a
				// subclass changes it by setting _page.
				_web.loadUrl(CommUtilAndSet._webAddress+_page+data);
			}
			
		});
	
	}

	@Override 
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);  
		// the address page may close without returning a result
		if(data==null||data.getExtras()==null)
			return;
		try {
			// The whole extra is URL-decoded first. For example "addressid%3D12" becomes
			// "addressid=12", and split("=")[1] gives "12".
			String _data=URLDecoder.decode(data.getExtras().getString("data"), "UTF-8");
	         if(_data!=null&&!_data.equals(""))
	         {
	        	 String id=_data.split("=")[1];
	        	 // The literal "undefined,,," is skipped, so no getFreight call is made for it.
	        	 if(!id.equals("undefined,,,"))
	        	 {
	        		 _web.loadUrl("javascript:getFreight("+jsString(id)+")");
	        	 }
	         }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	private static String jsString(String s) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.append('\'').toString();
	}
}
