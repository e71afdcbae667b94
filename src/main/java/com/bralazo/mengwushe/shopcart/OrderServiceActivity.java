/*
 * Hosts the order-service web page in a WebView and bridges it to native actions. onCreate reads
 * the query string passed in the "data" extra and hands the stored cookie to CommUtilAndSet before
 * initview wires up the WebView. The page is loaded only from the callback handed to LoadingPage,
 * which builds the URL from that query string. Links beginning with "br" are intercepted as
 * commands; "totakepic" opens an image picker, and onActivityResult shrinks the chosen image,
 * uploads it through ServiceUtil and passes the returned URL back to the page by calling its
 * showreturnpic JavaScript function. The _err flag is cleared before each load and set on error,
 * and it decides whether the loading overlay shows failure or success.
 */
package com.bralazo.mengwushe.shopcart;

import android.app.Activity;
import android.content.ContentResolver;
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

public class OrderServiceActivity extends Activity {
	
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Set by onReceivedError and cleared at the start of each load, so onPageFinished reports on
	 * the current load only.
	 */
	private Boolean _err = false;
	private SharedPreferences sp;
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderservice);
		
		data = this.getIntent().getExtras().getString("data");
		
		sp = this.getSharedPreferences("mengws", MODE_PRIVATE);
		// Done before initview so the stored cookie is already with CommUtilAndSet before any page
		// load can start; a missing preference gives an empty string.
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		initview();
	}
	
	private void initview(){
		
	  	((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				OrderServiceActivity.this.finish();
			}
		});
		
		_web = (WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient() {
            @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire after an error as well, so this flag is what separates a
				// failed load from a successful one.
				if (_err){
					_loading.loadingfail();
				}else{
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
            	// Only URLs starting with "br" are handled as in-app commands; everything else
            	// goes to the default WebView handling. A URL shorter than two characters makes
            	// substring throw.
            	if (!url.substring(0, 2).equals("br")){
            		_r = super.shouldOverrideUrlLoading(view, url);
            	}else{
            		// The part before the first "?" selects the command. Any unmatched "br" URL
            		// still returns true, so it is swallowed.
            		String[] str = url.split("\\?");
            		if (str[0].equals("bralazo://totakepic"))
            			updatepic();
            		else if (str[0].equals("bralazo://refreshdetails")){
            			// Closing returns to OrderdetailActivity, which reloads its WebView in
            			// onResume, so the details shown there are fetched again.
            			OrderServiceActivity.this.finish();
            		}else if (str[0].equals("bralazo://token_lost")){
                		Intent _intent = new Intent(OrderServiceActivity.this,LoginActivity.class);
                		OrderServiceActivity.this.startActivity(_intent);
            			ActivityManageList.finish();	
            		}
            	}
            	return _r;
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only records the failure; the overlay state is decided later in onPageFinished.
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
				// The URL is rebuilt on every call, so a retry through LoadingPage repeats the
				// same request with the same query string.
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/buyer/order/orderservice?" + data);
			}
		});
	}
	
	/**
	 * Opens a picker for any image type; onActivityResult does not check request code 1 and
	 * handles any OK result.
	 */
	private void updatepic(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks skip straight to the super call and leave the page untouched.
		if (resultCode == Activity.RESULT_OK){
			
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			
			 try {
				 
				 BitmapFactory.Options options = new BitmapFactory.Options();        
			     // The first pass reads only the image dimensions into options and returns no
			     // bitmap; the stream is opened a second time for the real decode because this
			     // read has consumed it.
			     options.inJustDecodeBounds = true;
			     InputStream _in = cr.openInputStream(uri);
			     Bitmap bm = BitmapFactory.decodeStream(_in, null, options);
			     _in.close();
				 
			     options.inJustDecodeBounds = false;
			     // ImageTools derives the sample size from the measured bounds and a limit of
			     // 216*216 = 46656 pixels; the second decode applies it, so a large photo is read
			     // at reduced resolution.
			     int simpleSize = ImageTools.computeSampleSize(options, -1, 216*216);
			     options.inSampleSize = simpleSize;
			     _in = cr.openInputStream(uri);
			     bm = BitmapFactory.decodeStream(_in, null, options);
			     _in.close();
				 // A null bitmap means the content could not be decoded as an image, so the user
				 // sees the format error and nothing is uploaded.
				 if(bm == null)
				 {
					 Toast.makeText(this, getString(R.string.picformaterr), Toast.LENGTH_SHORT).show();
					 return;
				 }
				
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 int _percent = 100;
				 bm.compress(Bitmap.CompressFormat.JPEG, _percent, baos);
				 // Quality drops in steps of 10 until the JPEG fits. The test divides by 1024 as
				 // integers, so 82943 bytes (80) passes while 82944 bytes (81) triggers another
				 // pass. reset empties the buffer before each new attempt.
				 while ((baos.toByteArray().length / 1024) > 80){
					 baos.reset();
					 _percent = _percent - 10;
					 bm.compress(Bitmap.CompressFormat.JPEG, _percent, baos);
				 }
				 
				 InputStream fi = new ByteArrayInputStream(baos.toByteArray());
				 
				// The result arrives through the listener; on failure it is only logged and the
				// page receives nothing.
				ServiceUtil.updatePic(fi, new ServiceUtil.ServiceListener(){
					@Override
					public void operationfail() {
						Log.e("失败", "失败");
					}
					@Override
					public void operation(JSONObject js) {
						try {
							String picurl = js.getString("url");
							// quote turns the URL into an escaped JavaScript string literal, so
							// quotes or backslashes in it cannot break the showreturnpic call.
							_web.loadUrl("javascript:showreturnpic(" + JSONObject.quote(picurl) + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			 } 
			 catch (IOException e) {
			     Log.e("Exception", e.getMessage(),e);
			 }		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
