/*
 * Shows a product's detail page in a WebView inside a fragment. The query string comes from the
 * host activity's "data" intent extra. A LoadingPage callback starts each load after clearing
 * _err. The WebViewClient sets _err on errors and, when a page finishes, reports failure or
 * success to LoadingPage. "br" links are handled in the app: orderlist opens OrderlistActivity,
 * and token_lost only shows a toast. The inflated root is cached and detached in onDestroyView so
 * it survives view recreation.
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
import android.widget.Toast;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductdetailFragment extends Fragment {


    private Context _context;
    private View _root;
    private WebView _web;
    private LoadingPage _loading;
    private Boolean _err=false;
    private String data;

    /**
     * State is not passed through this constructor. The product query is read from the host
     * activity's intent in onCreateView.
     */
    public ProductdetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only while no root exists; afterwards the same root and WebView are returned.
        if (this._root == null) {
            _context=getActivity();
            _root = inflater.inflate(R.layout.productdetailfragment, container, false);

            // Requires the host intent to carry extras, because getExtras() returns null without
            // them and this line throws.
            data=getActivity().getIntent().getExtras().getString("data");

            //init webview
            _web=(WebView)_root.findViewById(R.id.webView);
            _web.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // _err only covers errors since the last loading() call, and _loading is set
                    // before any load can start.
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
                    String _pre=url.substring(0,2);
                    // Non-"br" links get the default WebViewClient result, false, and load in this
                    // WebView.
                    if(!_pre.equals("br"))   result=super.shouldOverrideUrlLoading(view, url);
                    else{
                        String [] _str=url.split("\\?");
                        if(_str[0].equals("bralazo://orderlist")){
                            Intent _intent=new Intent(_context,OrderlistActivity.class);
                            _intent.putExtra("data",_str[1]);
                            startActivity(_intent);
                        }else if(_str[0].equals("bralazo://token_lost")){
                            // Unlike the other product pages, token_lost here only shows a short
                            // toast and neither navigates nor finishes activities.
                            Toast.makeText(_context,"cookie失效",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning true for every "br" link keeps the WebView from loading these app
                    // links, even when no branch matches.
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The flag stays set until the next loading() call resets it.
                    _err=true;
                }
            });
            if(CommUtilAndSet._clearCache)  _web.clearCache(true);
            _web.getSettings().setJavaScriptEnabled(true);

            //init loading
            _loading=(LoadingPage) _root.findViewById(R.id.loading);
            _loading.setLoadfun(new LoadingPage.Load() {
                @Override
                public void loading() {
                    _err=false;
                    // For example, data "id=4" loads the base address followed by
                    // "phone/product/detail?id=4".
                    _web.loadUrl(CommUtilAndSet._webAddress+"phone/product/detail?"+data);
                }
            });

        }
        return _root;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removing the cached root from its previous parent lets it be returned and attached again
        // by onCreateView.
        if (_root != null) {
            ((ViewGroup) _root.getParent()).removeView(_root);
        }
    }

}
