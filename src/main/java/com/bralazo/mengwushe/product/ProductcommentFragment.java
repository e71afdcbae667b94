/*
 * Shows a product's comments page in a WebView inside a fragment. It uses the "data" query string
 * from the host activity's intent. The fragment shares the same load cycle as the other product
 * pages: the LoadingPage callback clears _err and loads the page, onReceivedError sets it, and
 * onPageFinished reports failure or success. In-app links are routed to OrderlistActivity, or to
 * LoginActivity followed by ActivityManageList.finish(). The root view is inflated once and
 * detached in onDestroyView so it can be reused.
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

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ProductcommentFragment extends Fragment {

    private Context _context;
    private View _root;
    private WebView _web;
    private LoadingPage _loading;
    private Boolean _err=false;
    private String data;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls skip setup and return the cached root, keeping the WebView and its page.
        if (this._root == null) {
            _context=getActivity();
            _root = inflater.inflate(R.layout.productcommentfragment, container, false);
            // Reads the host activity's intent rather than fragment arguments. Without extras,
            // getExtras() returns null and this throws.
            data=getActivity().getIntent().getExtras().getString("data");


            //init webview
            _web=(WebView)_root.findViewById(R.id.webView);
            _web.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // _loading is assigned further down, before the load callback that triggers
                    // any page load is registered.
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
                    // Only the first two characters are compared here; a URL shorter than two
                    // characters makes substring throw.
                    String _pre=url.substring(0,2);
                    // The default WebViewClient returns false, so links that do not start with
                    // "br" open inside this WebView.
                    if(!_pre.equals("br"))   result=super.shouldOverrideUrlLoading(view, url);
                    else{
                        String [] _str=url.split("\\?");
                        if(_str[0].equals("bralazo://orderlist")){
                            Intent _intent=new Intent(_context,OrderlistActivity.class);
                            _intent.putExtra("data",_str[1]);
                            startActivity(_intent);
                        }else if(_str[0].equals("bralazo://token_lost")){
                            // token_lost starts the login screen first and then calls
                            // ActivityManageList.finish(); it reads no query part.
                            Intent _intent=new Intent(_context,LoginActivity.class);
                            startActivity(_intent);
                            ActivityManageList.finish();
                        }
                    }
                    // Every "br"-prefixed link is consumed, matched or not.
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Marks the current load as failed until loading() runs again.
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
                    // Reset before each load so that a retry after a failure can succeed.
                    _err=false;
                    // For example, data "id=3" gives the base address followed by
                    // "phone/product/comment?id=3".
                    _web.loadUrl(CommUtilAndSet._webAddress+"phone/product/comment?"+data);
                }
            });

        }
        return _root;
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Detaching the cached root from its old container lets onCreateView return it again
        // without a parent conflict.
        if (_root != null) {
            ((ViewGroup) _root.getParent()).removeView(_root);
        }
    }
}
