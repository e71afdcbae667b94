/*
 * Shows one blog article in a WebView and lets the user share it to the WeChat timeline or to
 * Weibo. The article id comes from the "data" intent extra and is used both in the article address
 * and in the public share link. The page loads only when the LoadingPage callback runs. Custom
 * "br" addresses from the page open another user's blog index, show the share popup, toast a
 * comment success, or send the user to login. The Weibo share API is created and registered in
 * onCreate, and onNewIntent passes the Weibo client's returned intent to it so that onResponse
 * receives the result.
 */
package com.bralazo.mengwushe.blog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;
import com.bralazo.mengwushe.widgets.LoadingPage.Load;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BlogDetailActivity extends Activity implements IWeiboHandler.Response{
	
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Set only by onReceivedError and reset before each load, so onPageFinished reports only
	 * errors from the current attempt.
	 */
	private Boolean _err = false;
	
	private String data;
	private SharedPreferences sp;
	
	/**
	 * Built lazily on the first share request and reused afterwards.
	 */
	private PopupWindow _popupshare;
	
	/**
	 * Created after initview; the Weibo share and onNewIntent both use it.
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blogdetail);
		
		// Callers must supply the article id as the "data" extra. It is read once here and reused
		// for the page address and both share links.
		data = this.getIntent().getExtras().getString("data");
		
		sp = getSharedPreferences("mengws", MODE_PRIVATE);  
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		
		initview();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, CommUtilAndSet.wbAppKey);
        mWeiboShareAPI.registerApp();
	}
	
	private void initview(){
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogDetailActivity.this.finish();
			}
		});
		
		_web = (WebView) this.findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(_err){
					_loading.loadingfail();
				}
				else{
					_loading.loadingsuccess();
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bl = true;
				Log.e("blog", url);
				// Addresses not starting with "br" go to the default handling. Everything else is
				// handled in the app and is never loaded by the WebView, because bl stays true.
				if(!url.substring(0, 2).equals("br")){
					bl = super.shouldOverrideUrlLoading(view, url);
				}
				else{
					String[] str = url.split("\\?");
					if (str[0].equals("bralazo://othersindex")) {
						Intent _intent = new Intent(BlogDetailActivity.this, OtherBlogIndexActivity.class);
						_intent.putExtra("data", str[1]);
						BlogDetailActivity.this.startActivity(_intent);
					}
					else if(str[0].equals("bralazo://share")){
						if(_popupshare == null){
							initpopupshare();
						}
						// Anchored to the WebView's bottom edge, and shown again on every share
						// request.
						_popupshare.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					}
					else if(str[0].equals("bralazo://addCommentsuccess")){
						Toast.makeText(BlogDetailActivity.this, BlogDetailActivity.this.getString(R.string.addcommentsuccess), Toast.LENGTH_SHORT).show();
					}
					else if(str[0].equals("bralazo://token_lost")){
						Intent _intent = new Intent(BlogDetailActivity.this, LoginActivity.class);
						BlogDetailActivity.this.startActivity(_intent);
						// The login screen is started before ActivityManageList.finish() runs.
						ActivityManageList.finish();
					}
				}
				return bl;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				_err = true;
			}
		});
		if(CommUtilAndSet._clearCache){
			_web.clearCache(true);
		}
		_web.getSettings().setJavaScriptEnabled(true);
		
		_loading = (LoadingPage) this.findViewById(R.id.loading);
		_loading.setLoadfun(new Load() {
			@Override
			public void loading() {
				_err = false;
				// With data "7" the address is _webAddress + "phone/blog/buyer/7/article_detail".
				_web.loadUrl(CommUtilAndSet._webAddress + "phone/blog/buyer/" + data + "/article_detail");
			}
		});
	}
	
	/**
	 * Builds the share popup from the fx layout. Its size is the content view's width and height
	 * at the moment of the first share request, and that size is kept for later showings.
	 */
	private void initpopupshare(){
		View v = this.getLayoutInflater().inflate(R.layout.fx, null);
		((Button)v.findViewById(R.id.btn_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the cancel button dismisses the popup; the two share buttons leave it open.
				_popupshare.dismiss();
			}
		});
		((ImageView)v.findViewById(R.id.wximg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharewx();
			}
		});
		((ImageView)v.findViewById(R.id.wbimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("111", "2222");
				sendMultiMessage();
			}
		});
		
		_popupshare = new PopupWindow(v,  
				this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWidth(),  
				this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight());
	}
	
	/**
	 * Creates and registers the WeChat API on every call, then sends a web page message linking to
	 * this article's public share page, posted to the timeline scene. The registration result is
	 * only logged, and the send goes ahead either way.
	 */
	private void sharewx(){
		IWXAPI wxapi = WXAPIFactory.createWXAPI(this, CommUtilAndSet.wxAppId, true);
		boolean bl = wxapi.registerApp(CommUtilAndSet.wxAppId);
		if(bl){
			Log.e("注册成功", "注册成功");
		}
		else{
			Log.e("注册失败", "注册失败");
		}
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = CommUtilAndSet._webAddress + "public/share/" + data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "萌物社分享";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mwsiconwhite);
        // Scales the icon to a 150x150 thumbnail, and the full-size bitmap is recycled once the
        // copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tells requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
	}
	
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Same share link as the WeChat message, followed by three spaces.
        textObject.text = CommUtilAndSet._webAddress + "public/share/" + data + "   ";
        return textObject;
    }

	private ImageObject getImageObj(){
        ImageObject imageObject = new ImageObject();
        // The cast requires the mwsiconwhite drawable to be a bitmap drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.mwsiconwhite);
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }
	
	/**
	 * Sends the share link as text plus the app icon to Weibo. It passes any stored access token,
	 * or an empty string when none is saved. When authorisation completes, the new token is stored
	 * through AccessTokenKeeper for the next share.
	 */
	private void sendMultiMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(this, CommUtilAndSet.wbAppKey, CommUtilAndSet.wbcallbackpage, CommUtilAndSet.wbSCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {      
            // Errors and cancellation during authorisation are ignored.
            @Override
            public void onWeiboException( WeiboException exception ) {
            }
            @Override
            public void onComplete( Bundle bundle ) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
            }
            @Override
            public void onCancel() {
            }
        });
    }
	
	
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // Hands the intent returned by the Weibo client to the API, with this activity as the
        // handler whose onResponse gets the result.
        mWeiboShareAPI.handleWeiboResponse(intent, this);  
	} 
	/**  
     * 接收微博客户端返回的分享结果，只记录日志。  
     */  
	@Override  
	public void onResponse(BaseResponse baseResponse) {  
	    // Codes other than these three are not logged.
	    switch (baseResponse.errCode) {  
	    case WBConstants.ErrorCode.ERR_OK:  
        	Log.e("WBConstants.ErrorCode.ERR_OK", "WBConstants.ErrorCode.ERR_OK");
	        break;  
	    case WBConstants.ErrorCode.ERR_CANCEL:  
        	Log.e("WBConstants.ErrorCode.ERR_CANCEL", "WBConstants.ErrorCode.ERR_CANCEL");
	        break;  
	    case WBConstants.ErrorCode.ERR_FAIL:  
        	Log.e("WBConstants.ErrorCode.ERR_FAIL", "WBConstants.ErrorCode.ERR_FAIL");
	        break;  
	    }  
	}  
	
	
}
