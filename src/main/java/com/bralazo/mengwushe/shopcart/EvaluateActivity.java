/*
 * Shows the server's order evaluation page in a WebView and lets the page request a photo for a
 * given pid. The totakepic link stores the pid in picpid and opens the system image picker. The
 * picked image is decoded downsampled, re-encoded as JPEG at falling quality until it is at most
 * 80 KB, and uploaded through ServiceUtil.updatePic. The returned url and picpid are then passed
 * to the page's showpic(). picpid is read only when the upload callback runs, so it belongs to the
 * most recent picture request. closeevaluate shows a success toast and closes, and token_lost
 * opens login.
 */
package com.bralazo.mengwushe.shopcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.ImageTools;
import com.bralazo.mengwushe.widgets.LoadingPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity {

	private LoadingPage _loading;
	private WebView _web;
	private String data;
	private Boolean _err=false;
	private SharedPreferences sp;
	/**
	 * Set from the totakepic link and read in the upload callback; it starts as "".
	 */
	private String picpid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		// The caller must supply a "data" extra; it becomes the query of the evaluation page URL.
		data=getIntent().getExtras().getString("data");
		sp= this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		initview();

	}

	
	/*
	 * 执行外部定义的函数时应该传递相关的数据过去，这样js里面就可以直接获取这个数据了
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initview() {
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				EvaluateActivity.this.finish();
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
            
			// Only logs the current URL for each key event; the default handling is kept.
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
	        	Log.e("event", view.getUrl());
				return super.shouldOverrideKeyEvent(view, event);
	        }
            public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
				boolean _result=true;
				// Only URLs beginning with "br" are intercepted, and URLs shorter than two
				// characters throw here; all others get the default handling.
				if(!arg1.substring(0, 2).equals("br"))
				{
					_result=super.shouldOverrideUrlLoading(arg0, arg1);
				}else
				{
					String[] str=arg1.split("\\?");
					if(str[0].equals("bralazo://totakepic"))
					{
						// Removes every "pid=" from the query, so "pid=7" yields "7".
						picpid=str[1].replace("pid=", "");
						updatepic();
					}else
					if(str[0].equals("bralazo://closeevaluate"))
					{
						Toast.makeText(EvaluateActivity.this, EvaluateActivity.this.getString(R.string.evaluatesuccess), Toast.LENGTH_SHORT).show();
						EvaluateActivity.this.finish();
					}else
					if(str[0].equals("bralazo://token_lost"))
					{
						Intent _intent=new Intent(EvaluateActivity.this,LoginActivity.class);
						EvaluateActivity.this.startActivity(_intent);
					    ActivityManageList.finish();
					}
				}
				
				// True for every "br" link, so the WebView never navigates to one.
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
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/buyer/order/toevaluate?"+data);
			}
			
		});
	
	}
	
	/*
	 * 上传图片
	 */
	private void updatepic()
	{
		Intent openAlbumIntent = new Intent();
		openAlbumIntent.setType("image/*");
		openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT); 
		// onActivityResult acts on any RESULT_OK result and does not check this request code.
		startActivityForResult(openAlbumIntent, 1);
	}
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {  
	        // A cancelled picker skips all the work below, leaving the page unchanged.
	        if (resultCode == RESULT_OK) {  
	        	Uri uri = imageReturnIntent.getData();  
	        	ContentResolver cr = this.getContentResolver();  
                Bitmap bitmap=null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();  
                    // This first pass only reads the image size into options; no pixels are
                    // decoded and bitmap stays null.
                    options.inJustDecodeBounds = true;  
                    InputStream _in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(_in,
                                    null, options);  
                    _in.close();
                    options.inJustDecodeBounds = false;  
                	//保存压缩比例  
                    options.inSampleSize = ImageTools.computeSampleSize(options, -1, 46656);  
                    
                    // The stream is opened again because the first one was consumed by the bounds
                    // pass.
                    _in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(_in, null, options); 
                    _in.close();
                    
                    // The decode returns null when the picked content is not an image
                    // BitmapFactory can read.
                    if (bitmap==null) { 
                    	Toast.makeText(this, getString(R.string.picformaterr), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality starts at 100 and drops by 10 while the output is over 80 KB, using
                    // integer KB. For example 200 KB at 100, then 120 KB at 90, then 75 KB at 80
                    // stops the loop at quality 80.
                    int _percent=100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    while((baos.toByteArray().length/1024)>80)
                    {
                    	baos.reset();
                    	_percent=_percent-10;
                    	bitmap.compress(Bitmap.CompressFormat.JPEG, _percent, baos);
                    }
                    // The final compressed bytes are what is uploaded.
                    InputStream fi= new ByteArrayInputStream(baos.toByteArray()); 
                    
			        //上传图片
	                ServiceUtil.updatePic(fi, new ServiceUtil.ServiceListener(){

						@Override
						public void operationfail() {
							// A failed upload is only logged; the page is not told.
							Log.e("失败","失败");
						}

						@Override
						public void operation(JSONObject js) {
							try {
								String picurl=js.getString("url");
								Log.e(picpid,picurl);
								// Both values go through jsString, so the call reads
								// showpic('7','...') with special characters escaped.
								_web.loadUrl("javascript:showpic("+jsString(picpid)+","+jsString(picurl)+")");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
                    	
                    });
                } catch (IOException e) {  
                	// A failure to open or read the picked image is logged and nothing is
                	// uploaded.
                	Log.e("Exception", e.getMessage(),e);  
                }  
                
	        }   
	        // super runs for every result, whether or not it was handled above.
	        super.onActivityResult(requestCode, resultCode, imageReturnIntent);  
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
