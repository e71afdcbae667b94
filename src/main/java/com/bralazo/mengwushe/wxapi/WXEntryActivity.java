/*
 * Finishes a WeChat login inside the activity that the WeChat SDK opens on return, whether the
 * user approves or cancels. onResp reacts only to responses tagged "login". It trades the auth
 * code for an access token and openid, then fetches the user's profile, then asks the app server
 * whether this openid already has an account. Each failed request or missing field ends in fail().
 * Otherwise the user goes to the bind screen or to the main screen.
 */
package com.bralazo.mengwushe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.BindLoginActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Created in onCreate, and needed before the incoming intent can be dispatched.
	 */
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		api = WXAPIFactory.createWXAPI(this, CommUtilAndSet.wxAppId, false);
		api.registerApp(CommUtilAndSet.wxAppId);
		// Passes the launching intent to the SDK, which calls back onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onReq(BaseReq req)
	{
		Log.e("weixinreq","req");
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Only responses whose transaction is "login" are handled; any other response just closes
		// this screen.
		if (resp.transaction.equals("login")) 
		{
			switch (resp.errCode)
			{
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					finish();
					Toast.makeText(WXEntryActivity.this, getString(R.string.wxcallrefused), Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_OK:
					// On success the response is a SendAuth.Resp, whose one-time code starts the
					// token exchange.
					String code = ((SendAuth.Resp) resp).code;
					getUserToken(code);
					// The login screen is closed as soon as getUserToken returns, before any
					// result is known; fail() opens a new one if a later step fails.
					if(LoginActivity.instance!=null)LoginActivity.instance.finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
				default:
					finish();
					break;
			}
		}
		else finish();
	}
	// 换取、查询失败或回复缺字段: 提示后回到登录页
	private void fail()
	{
		Toast.makeText(WXEntryActivity.this, getString(R.string.loadingerr), Toast.LENGTH_SHORT).show();
		startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
		finish();
	}
	private void getUserToken(String code)
	{
		ServiceUtil.getWxToken(code, new ServiceUtil.ServiceListener()
		{
			@Override
			public void operationfail()
			{
				fail();
			}
			@Override
			public void operation(JSONObject js)
			{
				try
				{
					// Both fields must be present in the token reply; a missing one throws and
					// goes to fail().
					getUserInfo(js.getString("access_token"),js.getString("openid"));
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					fail();
				}
			}
		});
	}
	private void getUserInfo(final String token,final String openid)
	{
		ServiceUtil.getWxUserInfo(token,openid, new ServiceUtil.ServiceListener()
		{
			@Override
			public void operationfail()
			{
				fail();
			}
			@Override
			public void operation(JSONObject js)
			{
				try
				{
					// Query string used only to ask the server whether this openid is already
					// linked.
					final 	String value="token="+token+"&openid="+openid;
					String sex;
					// Only a sex of "1" gives 男; "2", "0" or any other value gives 女.
					if(js.getString("sex").equals("1"))sex="男";
					else sex="女";
					// Profile string handed on to the bind screen, so it can register the account
					// without fetching WeChat again.
					final 	String data="nickname="+js.getString("nickname")+"&gender="+sex+"&province="+js.getString("province")+"&type=2&token="+token+"&openid="+openid;
					ServiceUtil.judgeOtherlogin(value, new ServiceUtil.ServiceListener() 
					{
						@Override
						public void operationfail() 
						{
							fail();
						}
						@Override
						public void operation(JSONObject js)
						{
							try 
							{
								// A name whose text is "null" means no account is linked yet, so
								// the user goes to the bind screen with the profile data.
								if(js.getString("name").equals("null"))
								{
									Intent intent=new Intent(WXEntryActivity.this, BindLoginActivity.class);
									intent.putExtra("data",data);
									startActivity(intent);
									finish();
								}
								else
								{
									Intent intent=new Intent(WXEntryActivity.this, MainActivity.class);
									// An account already exists, so the main screen gets the
									// current cookie instead of the profile.
									intent.putExtra("data", CommUtilAndSet.getCookie());
									startActivity(intent);
									finish();
								}
							} catch (JSONException e) 
							{
								e.printStackTrace();
								fail();
							}
						}
					});
				} catch (JSONException e) 
				{
					e.printStackTrace();
					fail();
				}				
			}
		});
	}
}
