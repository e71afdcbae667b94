/*
 * Runs each server or WeChat request on its own background thread and hands the parsed JSON back
 * to a ServiceListener on the thread that made the call. Every public method builds an
 * AccessListener whose invoking() does the HTTP work through HttpUtil and returns a JSONObject,
 * then passes it to commonfun. commonfun owns the thread and the Handler: success posts message 0
 * with the JSON, and any exception posts message 1. The picture methods chain two steps inside one
 * background job: they upload the streams first, then post a form that carries the returned
 * picture URLs.
 */
package com.bralazo.mengwushe.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtil {

	/**
	 * The Handler binds to the Looper of the thread that calls this, so callers must be on a
	 * Looper thread, normally the UI thread. Both listener callbacks then run there, which lets
	 * them touch views.
	 */
	private static void commonfun(final ServiceListener listener,
			final AccessListener access) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 carries the JSON in obj. Message 1 has no payload and only signals
				// failure.
				if (msg.what == 0) {
					listener.operation((JSONObject) msg.obj);
				} else if (msg.what == 1) {
					listener.operationfail();
				}
			}
		};
		// 开线程执行
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Any exception inside invoking() lands in the catch below and the listener
					// sees operationfail. That includes a network error or a response that is not
					// valid JSON. The thread then ends with no retry.
					JSONObject js = access.invoking();
					msg.obj = js;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
					Log.e("error", e.toString());
				}
			}
		}).start();
	}

	public static void getWxToken(final String code,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(
						HttpUtil.getRequest(CommUtilAndSet._wxAddress + "sns/oauth2/access_token?"
								+ "appid=" + CommUtilAndSet.wxAppId 
								+ "&secret=" + CommUtilAndSet.wxAppSecret
								+ "&code=" + code
								+ "&grant_type=authorization_code"));
				return json;
			}
		});
	}
	
	public static void getWxUserInfo(final String access_token,
			final String openid, final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// The raw response is logged before parsing, so the text is still visible if the
				// JSONObject constructor throws.
				String str = HttpUtil.getRequest(CommUtilAndSet._wxAddress + "sns/userinfo?"
						+ "access_token=" + access_token
						+ "&openid=" + openid);
				Log.e("value", str);
				JSONObject json = new JSONObject(str);
				return json;
			}
		});
	}
	
	public static void isBuyer(final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/isBuyer"));
				return json;
			}
		});
	}

	public static void getProductattribute(final String sku,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/product/jsoninfo?sku=" + sku));
				return json;
			}
		});
	}

	public static void getAds(final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// This endpoint answers with a JSON array. It is wrapped under the key "ad" so the
				// listener still receives a JSONObject like every other call.
				JSONObject json = new JSONObject();
				json.put("ad", new JSONArray(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "advertisement/getad")));
				return json;
			}
		});
	}

	// 加关注
	public static void addAttention(final String id,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/" + id + "/add_attention"));
				return json;
			}
		});
	}

	// 推荐文章分类
	public static void getBlogcategories(final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/blog_categories"));
				return json;
			}
		});
	}

	// 推荐帖子
	public static void getReferralarticles(final String pageno,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// Two comments per post are requested through the fixed commentsize=2. pageno goes
				// into the URL as given.
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/referral_articles?commentsize=2&pageNo="
								+ pageno));
				return json;
			}
		});
	}

	// 他人喜欢
	public static void getOtherfavoriteList(final String id,
			final String pageno, final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				Log.e("111111111", String.valueOf(id));
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/" + id
								+ "/favorite_article_list?pageNo=" + pageno));
				return json;
			}
		});
	}

	// 他人帖子
	public static void getOtherBlogList(final String id, final String pageno,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/" + id
								+ "/article_list?pageNo=" + pageno));
				return json;
			}
		});
	}

	// 我的喜欢
	public static void getBuyerfavoriteList(final String pageno,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/favorite_article_list?pageNo="
								+ pageno));
				return json;
			}
		});
	}

	// 我的帖子
	public static void getBuyerBlogList(final String pageno,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/article_list?pageNo="
								+ pageno));
				return json;
			}
		});
	}

	// 帖子列表
	public static void getBlogList(final String pageno,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/articleList?pageNo="
								+ pageno));
				return json;
			}
		});
	}

	// 获取推荐用户参考列表
	public static void getRecommendBuyer(final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				JSONObject json = new JSONObject(HttpUtil
						.getRequest(CommUtilAndSet._webAddress
								+ "phone/blog/buyer/latest_referral"));
				return json;
			}
		});
	}

	// 加入购物车
	public static void addShopcart(final HashMap<String, String> map,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// The POST response body is not parsed. It is stored as text under "state", so the
				// listener must read it with getString("state").
				String str = HttpUtil.postRequest(CommUtilAndSet._webAddress
						+ "/phone/buyer/shopcart/savetrolley", map);
				JSONObject json = new JSONObject();
				json.put("state", str);
				return json;
			}
		});
	}

	// 登录
	public static void login(final HashMap<String, String> map,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// Login uses the separate login base address and HttpUtil's login-specific POST.
				JSONObject json = new JSONObject(HttpUtil.postloginRequest(
						CommUtilAndSet._webAddresslogin
								+ "/phone/buyer_logon", map));
				return json;
			}
		});
	}

	// 判断是否已用其他方式登录的
	public static void judgeOtherlogin(final String value,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// value is appended verbatim after "?", so the caller supplies the whole query
				// string.
				JSONObject json = new JSONObject(HttpUtil
						.getloginRequest(CommUtilAndSet._webAddresslogin
								+ "afterAppQQlogin.do?" + value));
				return json;
			}
		});
	}

	// 上传头像
	public static void updateHeadpic(final InputStream pic,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// If pic is null, or the upload returns an empty url, picresult stays null and the
				// headPic entry holds null.
				String picresult = null;
				if (pic != null) {
					JSONObject js = new JSONObject(HttpUtil
							.uploadfileStream(
									CommUtilAndSet._webAddressupdatepic
											+ "upfile?shopid=0", pic));
					// getString throws when the upload reply has no "url" key. That fails the
					// whole call before the profile update is posted.
					if (!js.getString("url").equals("")) {
						picresult = js.getString("url");
					}
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("headPic", picresult);
				JSONObject json = new JSONObject(HttpUtil.postRequest(
						CommUtilAndSet._webAddress
								+ "phone/user/buyer/updateHeadPic", map));
				return json;
			}
		});
	}

	// 发帖 appPics
	public static void commitBlog(final HashMap<String, String> map,
			final ArrayList<InputStream> pics, final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// Streams are uploaded in list order, and non-empty URLs are joined with commas.
				// picsingle keeps only the first URL. For example, replies "a", "" and "c" give
				// appPics "a,c" and pic_url "a".
				String picresult = "";
				String picsingle = "";
				if (pics != null) {
					for (int i = 0; i < pics.size(); i++) {
						JSONObject js = new JSONObject(HttpUtil
								.uploadfileStream(
										CommUtilAndSet._webAddressupdatepic
												+ "upfile?shopid=0",
										pics.get(i)));
						if (!js.getString("url").equals("")) {
							if (picresult == null || picresult.equals("")) {
								picresult = js.getString("url");
								picsingle = picresult;
							} else {
								picresult = picresult + "," + js.getString("url");
							}
						}
					}
				}
				// These two keys are written into the caller's own map, and they replace any
				// earlier values under the same keys.
				map.put("appPics", picresult);
				map.put("pic_url", picsingle);
				JSONObject json = new JSONObject(HttpUtil.postRequest(
						CommUtilAndSet._webAddress
								+ "phone/blog/buyer/article_publish", map));
				return json;
			}
		});
	}

	// 上传图片
	public static void updatePic(final InputStream pic,
			final ServiceListener listener) {
		commonfun(listener, new AccessListener() {
			@Override
			public JSONObject invoking() throws Exception {
				// The upload reply is returned as-is, so the listener reads the "url" field
				// itself.
				JSONObject js = new JSONObject(HttpUtil.uploadfileStream(
						CommUtilAndSet._webAddressupdatepic + "upfile?shopid=0",
						pic));
				return js;
			}
		});
	}

	/**
	 * Work done off the UI thread. Returning normally counts as success, and throwing counts as
	 * failure.
	 */
	private static interface AccessListener {
		public JSONObject invoking() throws Exception;
	}

	/**
	 * For each request, commonfun calls exactly one of these two methods.
	 */
	public static interface ServiceListener {
		public void operation(final JSONObject js);

		public void operationfail();
	}
}
