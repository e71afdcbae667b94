/*
 * Shows a category page in a WebView and turns its custom-scheme links into native screens.
 * onCreate restores the saved cookie before building the views, so the page request carries it.
 * The LoadingPage widget drives each load through the loading callback, which clears _err and
 * loads the category URL. onReceivedError sets the flag, and onPageFinished reports failure or
 * success back to the widget. Every link is intercepted: product, search and lost-token links
 * start activities, and all others are swallowed.
 */
package com.bralazo.mengwushe.product;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class CategoryActivity extends Activity {


    private WebView _web;
    private LoadingPage _loading;
    /**
     * Set by onReceivedError and read in onPageFinished. It is reset before each new load so that
     * one failed attempt does not mark a later retry as failed.
     */
    private Boolean _err = false;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        sp = getSharedPreferences("mengws", MODE_PRIVATE);
        CommUtilAndSet.setCookie(sp.getString("cookie","")); //设置cookie
        initview();
    }

    private void initview() {
        LinearLayout _pageback = (LinearLayout) findViewById(R.id.pageback);
        _pageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _web = (WebView) findViewById(R.id.webView);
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
                Log.e("url", url);
                // str[0] is the link without its query and is compared against the three custom
                // links. For a product link, str[1] holds everything after the '?' and is passed
                // on unchanged as the data extra, which the detail screen then parses.
                String[] str = url.split("\\?");
                if (str[0].equals("bralazo://productinfo")) {
                    Intent _intent = new Intent(CategoryActivity.this, ProductDetailActivity.class);
                    _intent.putExtra("data", str[1]);
                    startActivity(_intent);
                } else if (str[0].equals("bralazo://search")) {
                    Intent _intent = new Intent(CategoryActivity.this, ProductSearchActivity.class);
                    startActivity(_intent);
                } else if (str[0].equals("bralazo://token_lost")) {
                    Intent _intent = new Intent(CategoryActivity.this, LoginActivity.class);
                    startActivity(_intent);
                    ActivityManageList.finish();
                }
                // Returning true for every URL keeps the WebView from navigating anywhere by
                // itself, so a link that matches none of the three cases does nothing.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时停止加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                _err = true;
            }
        });
        // The cache is cleared only when the shared CommUtilAndSet flag asks for it, and this
        // happens before any load is started.
        if (CommUtilAndSet._clearCache) {
            _web.clearCache(true);
        }
        _web.getSettings().setJavaScriptEnabled(true);

        _loading = (LoadingPage) findViewById(R.id.loading);
        _loading.setLoadfun(new LoadingPage.Load() {
            @Override
            public void loading() {
                // LoadingPage calls this to start or retry a load. Clearing _err first lets
                // onPageFinished judge only this attempt.
                _err = false;
                _web.loadUrl(CommUtilAndSet._webAddress + "phone/home/category");
            }
        });
    }

}
