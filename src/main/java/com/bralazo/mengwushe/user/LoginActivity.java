package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.blog.AccessTokenKeeper;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.LoadingPage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private LoadingPage _loading;
	/**
	 * Static handle to the current login screen, assigned in onCreate and not cleared in this
	 * class.
	 */
	public static LoginActivity instance=null;

	private WebView _web;
	/**
	 * Set by onReceivedError, reset before each load in loading(), and read in onPageFinished to
	 * choose the fail or success view.
	 */
	private Boolean _err=false;
	/**
	 * Editor and reader both use the "mengws" preferences file, which holds the keys name,
	 * password and loginstate.
	 */
	private SharedPreferences.Editor _editor;
	private SharedPreferences sp;
	/**
	 * Filled from preferences in loginJudge, overwritten by the loginPassdata URL, and saved back
	 * only when loginresult reports success.
	 */
	private String name;
	private String password;
	/** sina 登录 */
	private SsoHandler mSsoHandler;
	/** qq 登录 */
	private Tencent mTencent;
	private UserInfo mInfo;
	
	/**
	 * Replaced on every weixinLogin call, because regToWx creates a new instance each time.
	 */
	private IWXAPI wxapi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;

		sp = this.getSharedPreferences("mengws", Context.MODE_PRIVATE);
		_editor = sp.edit();	
		// The sync manager is created before any cookie work, then cookies are cleared so the
		// login that follows starts from an empty cookie state.
		CookieSyncManager _cookiemanager=CookieSyncManager.createInstance(this);
        _cookiemanager.sync();

        CommUtilAndSet.clearCookie();// 清除cookie
        this.loginJudge();
	}

	private void initview() {
		// Replaces whatever layout is showing, including the autologin layout when an automatic
		// login fails.
		this.setContentView(R.layout.activity_login);
		((LinearLayout)this.findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((LinearLayout)this.findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(_intent);
			}
		});
		
		_web=(WebView) findViewById(R.id.webView);
		_web.setWebViewClient(new WebViewClient()
		{
			// The loading widget switches to its fail or success view depending on whether any
			// error was reported during this load.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(_err)
				{
					_loading.loadingfail();
				}
				else
				{
					_loading.loadingsuccess();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bflag=true;
				// 只记地址, 不记参数 (loginPassdata 带账号密码)
				Log.e("url", url.split("\\?")[0]);
				
				// 校验协议是否为自定义协议
				if (!url.substring(0, 2).equals("br")) {
					// Ordinary http or https addresses fall through to the default handling, which
					// lets the WebView load them itself.
					bflag = super.shouldOverrideUrlLoading(view, url);
				} else {
					String[] steps = url.split("\\?");

					if (steps[0].equals("bralazo://loginresult")) {
						// 获取登录结果
						String[] _array = steps[1].split("\\=");

						try {
							JSONObject _object = new JSONObject(_array[1]);

							// A false result does nothing here, so the user stays on the login
							// page. Saving AUTO_LOGIN makes the next onCreate take the automatic
							// branch in loginJudge.
							if (_object.getBoolean("success")) {
								// 保存用户账号密码 (以后自动登录)
								_editor.putString("name", name);
								_editor.putString("password", password);
								_editor.putInt("loginstate",
										CommUtilAndSet.AUTO_LOGIN);
								_editor.commit();

								Intent _intent = new Intent(LoginActivity.this,
										MainActivity.class);
								// The current cookie from CommUtilAndSet goes to MainActivity as
								// the "data" extra.
								_intent.putExtra("data",
										CommUtilAndSet.getCookie());
								startActivity(_intent);

								// Finishing removes the login screen from the back stack, so Back
								// from MainActivity does not return here.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else if (steps[0].equals("bralazo://findpwd1")) {

						Intent _intent = new Intent(LoginActivity.this,
								FindPasswordActivity.class);
						startActivity(_intent);
					} else if (steps[0].equals("bralazo://loginPassdata")) {// 账号密码数据
						// A comma splits name from password, so "bob,pw1" gives name "bob" and
						// password "pw1"; a comma inside the name would shift both values.
						String[] data = steps[1].split(",");

						name = data[0];
						password = data[1];

						// The page's own login() runs only after the credentials are stored, so
						// they are in place when the loginresult callback arrives.
						_web.loadUrl("javascript:login()");

					} else if (steps[0].equals("bralazo://qqlogin")) {
						// QQ登录js回调
						qqLogin();

					} else if (steps[0].equals("bralazo://weixinlogin")) {
						//微信登录
						weixinLogin();
						
						
					}else if (steps[0].equals("bralazo://sinalogin")) {
						//新浪微博登录
						weiboLogin();
						
						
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
				// onPageFinished still fires after an error, and this flag makes it show the fail
				// view.
				_err=true;
			}
		});

		if (CommUtilAndSet._clearCache) {
			_web.clearCache(true);
		}

		_web.getSettings().setJavaScriptEnabled(true);

		_loading = (LoadingPage) this.findViewById(R.id.loading);
		// LoadingPage calls loading() to start or retry the page load; _err is reset first so a
		// retry after a failure can succeed.
		_loading.setLoadfun(new LoadingPage.Load() {
			
			@Override
			public void loading() {
				_err=false;
				_web.loadUrl(CommUtilAndSet._webAddress+"phone/user/login");
			}
		});
	}
	
	
	private void loginJudge() {
		name = sp.getString("name", "");
		password = sp.getString("password", "");
		// A missing key gives 0, which leads to the manual login page unless AUTO_LOGIN was saved.
		int state = sp.getInt("loginstate", 0);

		if (state == CommUtilAndSet.AUTO_LOGIN) {
			// 自动登录
			Log.e("name", name);
			// The autologin layout stays up while the request runs and is replaced by initview if
			// the login fails.
			this.setContentView(R.layout.autologin);

			HashMap<String, String> _postdata = new HashMap<String, String>();

			_postdata.put("name", name);
			_postdata.put("password", password);

			ServiceUtil.login(_postdata, new ServiceUtil.ServiceListener() {
				@Override
				public void operationfail() {
					initview();
				}

				@Override
				public void operation(JSONObject json) {
					
					try {
						// The value is read as text, so both a boolean false and the string
						// "false" select the manual login page; any other value counts as success.
						if(json.getString("success").equals("false"))
						{
							// Here initview runs through a Handler message bound to the Looper of
							// the thread delivering this callback, while operationfail calls it
							// directly.
							new Handler(){
								@Override
								public void handleMessage(Message msg) {
									initview();
								}
							}.sendEmptyMessage(0);
						}
						else
						{
							Intent _intent = new Intent(LoginActivity.this,
									MainActivity.class);
							_intent.putExtra("data",
									CommUtilAndSet.getCookie());
							startActivity(_intent);

							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			});
		} else {
			// 手动登录
			initview();
		}
	}
	
	
	/*****************************************qq登录******************************************/
	private void qqLogin()
	{
		// A new Tencent instance is made on each call; when its session is already valid no login
		// starts and no callback follows.
		mTencent=Tencent.createInstance(CommUtilAndSet.AppId, LoginActivity.this);
		if(!mTencent.isSessionValid())
		{
			mTencent.login(this, "get_simple_userinfo", loginListener);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the Weibo handler whenever weiboLogin has run in this activity; otherwise
		// they go to the Tencent SDK with loginListener.
		if(mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
	}
	/**
	 * The token and openid are stored on mTencent before getUserInfo is called, because
	 * getUserInfo checks isSessionValid and builds UserInfo from getQQToken.
	 */
	IUiListener loginListener = new IUiListener() {
		@Override
        public void onComplete(Object response) {
			// Each step has its own try, so a parse failure in the first still lets the second
			// attempt run.
			try {
				initOpenidAndToken(new JSONObject(String.valueOf(response)));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				JSONObject _data=new JSONObject(String.valueOf(response));
				getUserInfo(_data.getString("openid"),_data.getString("access_token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        @Override
        public void onError(UiError uiError) {
        }
		@Override
		public void onCancel() {
			
			
		}
    };
	private void getUserInfo(final String openid,final String access_token){
		// Without a valid session nothing is requested and the only trace is a log line.
		if(mTencent != null && mTencent.isSessionValid()){
			IUiListener listener = new IUiListener() {
				@Override
                public void onError(UiError e) {
					Log.e("xsadas", e.toString());
                }
				@Override
				public void onComplete(Object response) {
					try {
						
						JSONObject _data=new JSONObject(String.valueOf(response));
						
						// judgeOtherlogin gets only the token and openid, for example
						// "token=t1&openid=abc"; biddata adds profile fields and type=1 for the
						// bind screen.
						final String data="token="+access_token+"&openid="+openid;
						
						Log.e("openid", openid);
						
						final String biddata="nickname="+_data.getString("nickname")+"&gender="+_data.getString("gender")+"&province="+_data.getString("province")+"&type=1"+"&token="+access_token+"&openid="+openid;

						ServiceUtil.judgeOtherlogin(data, new ServiceUtil.ServiceListener() {
							
							@Override
							public void operationfail() {
								
							}
							
							@Override
							public void operation(JSONObject json) {
								try {
									// A name of the text "null" means no account is linked, so the
									// user goes to BindLoginActivity with biddata and the QQ
									// session is logged out first.
									if(json.getString("name").equals("null"))
									{
										final Intent _intent =new Intent(LoginActivity.this,BindLoginActivity.class);
										_intent.putExtra("data", biddata);
										startActivity(_intent);
										mTencent.logout(LoginActivity.this);
										
										
										finish();
									}
									else
									{
										Intent _intent = new Intent(LoginActivity.this,
												MainActivity.class);
										_intent.putExtra("data",
												CommUtilAndSet.getCookie());
										startActivity(_intent);

										finish();
									}
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
							}
						});
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				@Override
				public void onCancel() {
					
					
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}else{
			Log.e("sssssssssssssssss", "============");
		}
	}
	/**
	 * Token, expiry and openid are applied only when all three are non-empty; any exception is
	 * swallowed, leaving mTencent unchanged.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	
	/***************************************微信登录********************************************************/
	private void regToWx() {

		wxapi = WXAPIFactory.createWXAPI(this, CommUtilAndSet.wxAppId, true);

		// The registration result is only logged; weixinLogin sends its request either way.
		if(wxapi.registerApp(CommUtilAndSet.wxAppId))
			Log.e("注册成功", "注册成功");	
		else
			Log.e("注册失败", "注册失败");	
	}

	private void weixinLogin() {
		regToWx();
		SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope asks WeChat for access to the user's profile.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		req.transaction = "login";
		wxapi.sendReq(req);
	}
	
	/****************************************新浪微博登录***********************************/
	private void weiboLogin()
	{
		// 创建微博实例
		com.sina.weibo.sdk.auth.AuthInfo mAuthInfo = new com.sina.weibo.sdk.auth.AuthInfo(this, CommUtilAndSet.wbAppKey, CommUtilAndSet.wbcallbackpage, CommUtilAndSet.wbSCOPE);
		AuthListener mLoginListener = new AuthListener();
		// Keeping the handler in a field lets onActivityResult pass the authorization result back
		// to it.
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		
		if (mSsoHandler != null) {
			mSsoHandler.authorize(mLoginListener);
		}
	}
	
	/**
	 * Parses the token from the result Bundle, saves it through AccessTokenKeeper when valid, then
	 * asks UsersAPI for the profile of that uid with mListener as the callback.
	 */
	private class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
			}
			
			UsersAPI mUsersAPI = new UsersAPI(LoginActivity.this, CommUtilAndSet.wbAppKey, mAccessToken);
			// 获取用户信息接口
			mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
		}
		
		@Override
		public void onCancel() {
		}
	}
	/** 微博 OpenAPI 回调接口。 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored; otherwise the token is read back from
			// AccessTokenKeeper, so it relies on AuthListener having saved it first.
			if (!TextUtils.isEmpty(response)) {
				
				User user = User.parse(response);
				if (user == null) {
					Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
				}
				
				Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
				Log.e("uid", String.valueOf(mAccessToken.getUid()));
				final String data="token="+mAccessToken.getToken()+"&openid="+mAccessToken.getUid();
				// Same format as the QQ path, but with type=3.
				final String biddata="nickname="+user.screen_name+"&gender="+user.gender+"&province="+user.province+"&type=3"+"&token="+mAccessToken.getToken()+"&openid="+mAccessToken.getUid();

				ServiceUtil.judgeOtherlogin(data, new ServiceUtil.ServiceListener() {
					@Override
					public void operationfail() {
			
					}
					
					@Override
					public void operation(JSONObject json) {
						try {
							// Same decision as the QQ path: a "null" name leads to
							// BindLoginActivity, any other name to MainActivity; no SDK logout
							// happens here.
							if(json.getString("name").equals("null"))
							{
								final Intent _intent =new Intent(LoginActivity.this,BindLoginActivity.class);
								_intent.putExtra("data", biddata);
								startActivity(_intent);
								finish();
							}
							else
							{
								Intent _intent = new Intent(LoginActivity.this,
										MainActivity.class);
								_intent.putExtra("data",
										CommUtilAndSet.getCookie());
								startActivity(_intent);

								finish();
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						
					}
				});
				
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed into ErrorInfo and shown as a long toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();
		}
	};
	
}
