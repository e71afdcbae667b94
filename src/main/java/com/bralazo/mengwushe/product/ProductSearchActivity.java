/*
 * Shows the product list in a WebView and lets the user search it by keyword. onCreate restores
 * the saved cookie into CommUtilAndSet, then initview wires the back button, the WebViewClient and
 * the default list load, and initsearch wires the search controls. A search only swaps the
 * LoadingPage callback for one that adds the typed keyword. Touching the search box shows a
 * full-size popup, which is created on first use. Links starting with "br" are routed in the app:
 * productinfo opens ProductDetailActivity, and token_lost opens LoginActivity.
 */
package com.bralazo.mengwushe.product;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class ProductSearchActivity extends Activity {

    private SharedPreferences sp;
    private TextView search;
    private LoadingPage _loading;
    private WebView _web;
    private PopupWindow popup;
    private EditText searchedit;
    //error
    private Boolean _err=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productsearch);
        // Shared preferences named "mengws"; the "cookie" key defaults to an empty string when
        // nothing was saved.
        sp=getSharedPreferences("mengws", MODE_PRIVATE);
        CommUtilAndSet.setCookie(sp.getString("cookie",""));

        // initview must run first, because the search click handler set up in initsearch uses
        // _loading and _web, which initview assigns.
        initview();
        initsearch();
    }
    private void initview(){
        LinearLayout _back=(LinearLayout) findViewById(R.id.pageback);
        _back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //init webview
        _web=(WebView)findViewById(R.id.webView);
        _web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports the outcome of the load that just ended. _err was reset by the callback
                // that started it and is set by onReceivedError.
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
                // Throws for URLs shorter than two characters; non-"br" links fall through to the
                // default handling.
                String _pre=url.substring(0,2);
                if(!_pre.equals("br"))   result=super.shouldOverrideUrlLoading(view, url);
                else{
                    String [] _str=url.split("\\?");
                    if(_str[0].equals("bralazo://productinfo")){
                        Intent _intent=new Intent(ProductSearchActivity.this,ProductDetailActivity.class);
                        _intent.putExtra("data",_str[1]);
                        startActivity(_intent);
                    }else if(_str[0].equals("bralazo://token_lost")){
                        Intent _intent=new Intent(ProductSearchActivity.this,LoginActivity.class);
                        startActivity(_intent);
                        ActivityManageList.finish();
                    }
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag stays set until the next loading() call clears it, so onPageFinished
                // reports this load as failed.
                _err=true;
            }
        });
        if(CommUtilAndSet._clearCache)  _web.clearCache(true);
        _web.getSettings().setJavaScriptEnabled(true);

        //init loading
        _loading=(LoadingPage)findViewById(R.id.loading);
        _loading.setLoadfun(new LoadingPage.Load() {
            @Override
            public void loading() {
                _err=false;
                // Default load with shop id 0 and no keyword; initsearch later replaces this
                // callback.
                _web.loadUrl(CommUtilAndSet._webAddress+"phone/product/list?shopid=0");
            }
        });
    }
    private void initsearch(){
        search=(TextView)findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the search popup, if it was ever created, before the search is queued.
                if(popup!=null)
                    popup.dismiss();
                // Only replaces the load callback; the new search runs when LoadingPage next
                // invokes it. The keyword is read at that time and appended URL-encoded.
                _loading.setLoadfun(new LoadingPage.Load() {
                    @Override
                    public void loading() {
                        _err=false;
                        // Uri.encode keeps the keyword inside one query value: "red dress" becomes
                        // "red%20dress", and "&" is escaped so it cannot start a new parameter.
                        _web.loadUrl(CommUtilAndSet._webAddress+"phone/product/list?shopid=0&keyword="+Uri.encode(searchedit.getText().toString()));
                    }
                });
            }
        });
        searchedit=(EditText) findViewById(R.id.searchedit);
        searchedit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Created on first touch because initpopup sizes the popup from the content view,
                // whose width and height are zero until the window has been laid out.
                if(popup==null)
                    initpopup();
                // Runs for every touch event on the box, not only the first press, and anchors the
                // popup below the head view.
                popup.showAsDropDown(findViewById(R.id.head));
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places the cursor.
                return false;
            }
        });
    }
    private void initpopup(){
        View contentview=getLayoutInflater().inflate(R.layout.popupsearch,null);
        // Sized to the whole content area at the time it is created; it is not resized later.
        popup=new PopupWindow(contentview,getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWidth(),getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight());
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup is showing over the
        // search box.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }
}
