/*
 * Shows one product's information page in a WebView, using the query string the host activity
 * received as its "data" extra. The LoadingPage load callback clears the error flag and loads the
 * page. The WebViewClient sets the flag on errors and, when the page finishes, tells LoadingPage
 * whether it failed. Links starting with "br" are handled in the app, and the orderlist link opens
 * OrderlistActivity. The root view is built once and reused across view recreation.
 */
package com.bralazo.mengwushe.product;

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

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ProductInfoFragment extends Fragment {

    private Context _context;
    private View _root;
    private WebView _web;
    private LoadingPage _loading;
    private Boolean _err=false;
    private String data;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return the same root, with its
        // WebView and loaded page intact.
        if (this._root == null) {
            _context=getActivity();
            _root = inflater.inflate(R.layout.productinfofragment, container, false);
            // The host intent must carry extras, because getExtras() returns null otherwise and
            // this throws. The value is appended unchanged after "?" in the page URL.
            data=getActivity().getIntent().getExtras().getString("data");


            //init webview
            _web=(WebView)_root.findViewById(R.id.webView);
            _web.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // _err only reflects errors reported since the last loading() call. _loading
                    // is assigned below, before the callback that starts any load is registered.
                    if(_err){
                        _loading.loadingfail();
                    }
                    else
                    {
                        _loading.loadingsuccess();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result=true;
                    Log.e("123",url);
                    // Throws for URLs shorter than two characters; only the "br" prefix is checked
                    // here before the full scheme match.
                    String _pre=url.substring(0,2);
                    // The default WebViewClient returns false here, so ordinary links load inside
                    // this WebView.
                    if(!_pre.equals("br"))   result=super.shouldOverrideUrlLoading(view, url);
                    else{
                        String [] _str=url.split("\\?");
                        if(_str[0].equals("bralazo://orderlist")){
                            Intent _intent=new Intent(_context,OrderlistActivity.class);
                            _intent.putExtra("data",_str[1]);
                            startActivity(_intent);
                        }
                    }
                    // Links with the "br" prefix are always consumed, even when no scheme branch
                    // matches.
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    _err=true;
                }
            });
            if(CommUtilAndSet._clearCache)  _web.clearCache(true);
            _web.getSettings().setJavaScriptEnabled(true);

            //init loading
            _loading=(LoadingPage)_root.findViewById(R.id.loading);
            _loading.setLoadfun(new LoadingPage.Load() {
                @Override
                public void loading() {
                    // Cleared before every load so that a failure from an earlier attempt does not
                    // mark a retry as failed.
                    _err=false;
                    _web.loadUrl(CommUtilAndSet._webAddress+"phone/product/info?"+data);
                }
            });

        }
        return _root;
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The cached root still has the old container as its parent. Detaching it lets the next
        // onCreateView return it without the framework refusing a view that already has a parent.
        if (_root != null) {
            ((ViewGroup) _root.getParent()).removeView(_root);
        }
    }
}
