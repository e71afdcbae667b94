/*
 * Fragment that loads the account-binding page with the host activity's "data" extra as its query,
 * and opens MainActivity with the login cookie when the page sends its success command. The view
 * tree is inflated and wired once, then reused; onDestroyView detaches it so it can be attached
 * again. _err is cleared by the load callback, set by onReceivedError and read by onPageFinished.
 */
package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralazo.mengwushe.MainActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 绑定碎片
 */
public class BindFragment extends Fragment{
	
	private View _root;
	private WebView _web;
	private LoadingPage _loading;
	private Boolean _err=false;
	private Context _context;
	
	private String data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if(_root==null){
			_context=this.getActivity();
			_root=inflater.inflate(R.layout.bindfragment, container, false);
			
			// Taken from the hosting activity's intent, not from fragment arguments, and appended
			// verbatim after "appbind.do?".
			data=this.getActivity().getIntent().getExtras().getString("data");
			
			_web=(WebView) _root.findViewById(R.id.webView);
			_web.setWebViewClient(new WebViewClient(){
				// 错误返回
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					_err=true;
				}

				//重写看都载入页面
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Boolean _ret=true;
					//中文解码
					try {
						// Decoding runs first so the query comparison below sees decoded
						// characters; percent-escaped text would never equal the literal. If the
						// exception is thrown, url stays encoded.
						url = URLDecoder.decode(url, "UTF-8");
						Log.e("123", url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					//判断是否是bralazo指令
					if(!url.substring(0, 2).equals("br")){
						//令其正常运行
						_ret=super.shouldOverrideUrlLoading(view, url);
					}else{
						String[] str = url.split("\\?");
						
						// Only an exact match of the text after the first '?' with this fixed info
						// value leads to MainActivity; other bralazo URLs are consumed with no
						// action.
						if(str[1].equals("info=\u6210\u529f")){
							Intent _intent=new Intent(_context,MainActivity.class);
							
							//传递登录cookie
							_intent.putExtra("data", CommUtilAndSet.getCookie());
							
							startActivity(_intent);
							((Activity)_context).finish();
						}
					}
					
					return _ret;
				};

				// 网页跳转结束后
				public void onPageFinished(WebView view, String url) { 
					super.onPageFinished(view, url);
					if(_err){
						_loading.loadingfail();
					}else{
						_loading.loadingsuccess();	
					}
				}
				
			});
			
			//判断是否清除缓存
			if(CommUtilAndSet._clearCache){
				_web.clearCache(true);
			}
			
			//启用JavaScript
			_web.getSettings().setJavaScriptEnabled(true);
			
			_loading=(LoadingPage) _root.findViewById(R.id.loading);
			_loading.setLoadfun(new LoadingPage.Load() {
				@Override
				public void loading() {
					_err=false;
					_web.loadUrl(CommUtilAndSet._webAddresslogin+"appbind.do?"+data);
				}
			});
		}
		return _root;
	}
	
	/**
	 * A view can have only one parent, so _root is removed from its container here; otherwise
	 * handing it back from the next onCreateView would fail when it is added to the new container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//从父视图移除以便复用
		if(_root!=null){
    		   ((ViewGroup)_root.getParent()).removeView(_root);
    	}
	}
}
