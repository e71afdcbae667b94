/*
 * Hosts the registration web page inside a fragment. It loads the login server's "appRegister.do"
 * with the host activity's "data" extra as its query. Intercepted URLs are percent-decoded, and a
 * "br" URL whose query is exactly "info=登录成功" opens MainActivity with the current cookie and
 * finishes the host activity. The root view is built only once and kept in _root. onDestroyView
 * detaches it from its parent so the same view can be returned again by a later onCreateView.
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
 * 注册
 */

public class RegisterFragment extends Fragment{


    private Context _context;

    /**
     * Query string read from the host intent's "data" extra and appended after "appRegister.do?".
     */
    private String data;

    /**
     * Cached root; non-null means the WebView and loader were already set up, so onCreateView just
     * returns it.
     */
    private View _root;
    private WebView _web;
    /**
     * Set by onReceivedError, cleared before each load, and read in onPageFinished.
     */
    private Boolean _err = false;
    private LoadingPage _loading;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (_root == null) {
            _context = getActivity();
            _root = inflater.inflate(R.layout.registerfragment, container, false);
            // The host activity's intent must carry extras; getExtras() returning null would make
            // this line throw.
            data = getActivity().getIntent().getExtras().getString("data");
            _web = (WebView) _root.findViewById(R.id.webView);
            _web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (_err) {
                        _loading.loadingfail();
                    } else {
                        _loading.loadingsuccess();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = true;
                    try {
                        // Decoded before the prefix check so the percent-encoded Chinese query can
                        // match the literal below; if decoding fails, the raw URL is kept.
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.e("123", url);
                    if (!url.substring(0, 2).equals("br")) {
                        result = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        String[] _data = url.split("\\?");
                        // Requires a "?" in any "br" URL; without one _data[1] throws. Only the
                        // exact query "info=登录成功" acts, and every other "br" URL is swallowed.
                        if(_data[1].equals("info=登录成功"))
                        {
                            Intent _intent=new Intent(_context,MainActivity.class);
                            // The cookie held in CommUtilAndSet is handed to MainActivity as its
                            // "data" extra.
                            _intent.putExtra("data", CommUtilAndSet.getCookie());
                            startActivity(_intent);
                            ((Activity) _context).finish();
                        }
                    }
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    _err = true;
                }
            });
            if (CommUtilAndSet._clearCache) {
                _web.clearCache(true);
            }
            _web.getSettings().setJavaScriptEnabled(true);

            _loading = (LoadingPage) _root.findViewById(R.id.loading);
            _loading.setLoadfun(new LoadingPage.Load() {
                @Override
                public void loading() {
                    _err = false;
                    // _err is reset before each request, so a retry after an error can end in
                    // loadingsuccess.
                    _web.loadUrl(CommUtilAndSet._webAddresslogin + "appRegister.do?"+data);
                }
            });
        }
        return _root;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_root != null) {
            ((ViewGroup) _root.getParent()).removeView(_root);
        }
    }
}
