package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

/**
 * 地址管理
 */
public class UserAddressActivity extends Activity {

    private WebView _web;
    /**
     * Set by onReceivedError and cleared before each load; it also decides whether back closes the
     * screen or asks the page for the chosen address.
     */
    private Boolean _err = false;
    private LoadingPage _loading;

    /**
     * Query string from the starting intent, appended to the address_list URL.
     */
    private String data;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        data = getIntent().getExtras().getString("data");
        sp = getSharedPreferences("mengws", MODE_PRIVATE);
        // The stored cookie (empty string if none) goes into CommUtilAndSet before the page is
        // requested.
        CommUtilAndSet.setCookie(sp.getString("cookie", ""));
        initview();

    }


    private void initview() {
        ((LinearLayout) findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no working page to run getAddressid, back just closes the screen and
                // returns no result.
                if (_err) {
                    finish();
                } else {
                    // The script's answer comes back as a returncheckout link caught in
                    // shouldOverrideUrlLoading, which sets the result and finishes.
                    _web.loadUrl("javascript:getAddressid()");
                }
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
                // True for every "br" URL, so the WebView never loads these itself; links matching
                // neither branch are dropped.
                boolean result = true;
                if (!url.substring(0, 2).equals("br")) {
                    result = super.shouldOverrideUrlLoading(view, url);
                } else {
                    String[] _data = url.split("\\?");
                    if (_data[0].equals("bralazo://returncheckout")) {
                        Intent intent = new Intent();
                        intent.putExtra("data", _data[1]);
                        setResult(1000, intent);
                        finish();
                    }else if(_data[0].equals("bralazo://token_lost"))
                    {
                        Intent _intent=new Intent(UserAddressActivity.this,LoginActivity.class);
                        startActivity(_intent);
                        ActivityManageList.finish();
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
        // Needed for the javascript: calls to getAddressid made on back.
        _web.getSettings().setJavaScriptEnabled(true);

        _loading = (LoadingPage) findViewById(R.id.loading);
        _loading.setLoadfun(new LoadingPage.Load() {
            @Override
            public void loading() {
                _err = false;
                // The query from the intent is appended as is, so with data "type=1" the request
                // ends in "address_list?type=1".
                _web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/address_list?" + data);
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (no key repeat) is handled, as the back button does: the page
        // script, or a close when the page failed to load. Holding the key does not fire
        // getAddressid repeatedly, and those repeats fall through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (_err) {
                finish();
            } else {
                _web.loadUrl("javascript:getAddressid()");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
