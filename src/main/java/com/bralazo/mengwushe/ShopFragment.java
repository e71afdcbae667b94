/*
 * Shows the shop web page in a WebView inside a fragment, with a LoadingPage overlay starting
 * loads and showing success or failure. The overlay's load callback clears the error flag and
 * loads the shop URL. The WebViewClient sets that flag on errors and reports the result to the
 * overlay when the page finishes. Every link the page navigates to is intercepted and opened in a
 * native screen. The inflated view is kept for reuse, and after one successful load each resume
 * calls refresh on the overlay.
 */
package com.bralazo.mengwushe;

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

import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.product.ProductSearchActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ShopFragment extends Fragment{
	
	private View _root;
	private WebView _web;
	private LoadingPage _loading;
	/**
	 * Set by onReceivedError and read in onPageFinished, because a page that failed still reports
	 * finishing.
	 */
	private Boolean _err = false;
	private Context _context;
	/**
	 * Stays true until a page finishes without error, so onResume refreshes only after one good
	 * load.
	 */
	private Boolean binit = true;
	
	public ShopFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view tree is built once; later calls return the same root with the same WebView and
		// its loaded page.
		if(_root == null)
		{
			 _context = this.getActivity();
			_root = inflater.inflate(R.layout.shopfragment, container,false);
			_web = (WebView)_root.findViewById(R.id.webView);
			_web.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(_err == true)
					{
						_loading.loadingfail();
					}
					else
					{
						binit = false;
						_loading.loadingsuccess();
					}
						
				}

				// Routes links from the shop page to native screens
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e("url", url);
					// The split only works on the part before "?"; a product info link without a
					// query has no parts[1] and opens as any other link.
					String[] parts = url.split("\\?");
					// Example: "<base>phone/product/info?id=5" matches and passes "id=5" as the
					// data extra.
					if(parts[0].equals(CommUtilAndSet._webAddress + "phone/product/info") && parts.length > 1)
					{
						Intent _intent = new Intent(_context, ProductDetailActivity.class);
						_intent.putExtra("data", parts[1]);
						startActivity(_intent);	
					}
				
					else if(parts[0].equals("bralazo://search"))
					{
						Intent _intent = new Intent(_context, ProductSearchActivity.class);
						startActivity(_intent);	
					}
				
					else if(parts[0].startsWith("bralazo://sku"))
					{
						Intent _intent = new Intent(_context, ProductDetailActivity.class);
						_intent.putExtra("data", parts[0].replace("bralazo://", ""));
						startActivity(_intent);	
					}
					else if(parts[0].equals("bralazo://token_lost"))
					{
						Intent _intent = new Intent(_context, LoginActivity.class);
						startActivity(_intent);	
						ActivityManageList.finish();
					}
					else
					{
						Intent _intent = new Intent(_context, AdvertisementActivity.class);
						_intent.putExtra("address", url);
						startActivity(_intent);			
					}
					// Returning true for every URL keeps the WebView on the shop page.
					return true;
				}
				
				

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					_err = true;
				}
				
			});
			if(CommUtilAndSet._clearCache)
			{
				_web.clearCache(true);  
			}
			_web.getSettings().setJavaScriptEnabled(true);
			_loading = (LoadingPage)_root.findViewById(R.id.loading);
			_loading.setLoadfun(new LoadingPage.Load() {
				
				@Override
				public void loading() {
					// Cleared before each request so an earlier failure does not mark this load as
					// failed.
					_err = false;
					_web.loadUrl(CommUtilAndSet._webAddress+"phone/shop/shop");
				}
			});
		}

		return _root;
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// Detaching the cached root from its old parent lets the next onCreateView return it,
		// since a view cannot be added while it still has a parent.
		if(_root != null)
		{
			((ViewGroup)_root.getParent()).removeView(_root);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(binit ==false)
		{
			_loading.refresh();
		}
	}

}
