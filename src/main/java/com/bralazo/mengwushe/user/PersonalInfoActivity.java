/*
 * Shows the signed-in buyer's profile web page in a WebView and turns links that start with "br"
 * into app actions. These actions open other screens, start an image picker for the head picture,
 * or log out. Loading goes through LoadingPage's load callback. _err, set by the WebView client,
 * decides whether LoadingPage shows failure or success. binit stays true until the first clean
 * load finishes; after that, onResume reloads the page each time. A picked head picture is
 * downsampled, recompressed as JPEG to roughly 80 KB, uploaded through ServiceUtil, and the page
 * is then reloaded.
 */
package com.bralazo.mengwushe.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralazo.mengwushe.ActivityManageList;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.ImageTools;
import com.bralazo.mengwushe.widgets.LoadingPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 个人信息
 */

public class PersonalInfoActivity extends Activity {


    /**
     * Preferences file "mengws", which holds the "cookie" and "loginstate" entries; the quit
     * branch reassigns it before editing.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor _editor;
    private WebView _web;
    /**
     * Set true by onReceivedError, reset to false at the start of every load, and read in
     * onPageFinished to choose the fail or success view.
     */
    private Boolean _err = false;
    private LoadingPage _loading;
    /**
     * While true, onResume does not reload, so the first load is left to the LoadingPage callback.
     */
    private Boolean binit = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        sp = getSharedPreferences("mengws", MODE_PRIVATE);
        // The stored cookie goes into CommUtilAndSet before any page loads; when nothing is stored
        // it is the empty string.
        CommUtilAndSet.setCookie(sp.getString("cookie", ""));
        initview();
    }

    private void initview() {
        ((LinearLayout) findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _web = (WebView) findViewById(R.id.webView);
        /**
         * 设置网页的操作响应
         */
        _web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (_err) {
                    _loading.loadingfail();
                } else {
                    // From here on, every onResume reloads, so changes made in child screens show
                    // when the user returns.
                    binit = false;
                    _loading.loadingsuccess();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true for each "br" URL, even one matching no branch, so the WebView never
                // tries to load these links itself.
                boolean result = true;
                Log.e("123", url);
                // Only URLs whose first two characters are "br" are treated as app commands; a URL
                // shorter than two characters throws here.
                if (!url.substring(0, 2).equals("br")) {
                    result = super.shouldOverrideUrlLoading(view, url);
                } else {
                    String[] _data = url.split("\\?");
                    if (_data[0].equals("bralazo://orderlist")) {
                        Intent _intent = new Intent(PersonalInfoActivity.this, OrderlistActivity.class);
                        _intent.putExtra("data", "");
                        startActivity(_intent);
                    } else if (_data[0].equals("bralazo://toproductdetail")) {
                        Intent _intent = new Intent(PersonalInfoActivity.this,
                                ProductDetailActivity.class);
                        // This branch needs a "?" in the URL, because _data[1] is read and passed
                        // on unchanged as the "data" extra.
                        _intent.putExtra("data", _data[1]);
                        startActivity(_intent);
                    }
                    else if (_data[0].equals("bralazo://nickname"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,ModifiNickNameActivity.class);
                        startActivity(_intent);
                    }
                    else if (_data[0].equals("bralazo://infosex"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,ModifiSexActivity.class);
                        startActivity(_intent);
                    }
                    else if (_data[0].equals("bralazo://address"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,PersonalAddressActivity.class);
                        startActivity(_intent);
                    }
                    else if (_data[0].equals("bralazo://editpwd"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,ModifiPasswordActivity.class);
                        startActivity(_intent);
                    }
                    else if(_data[0].equals("bralazo://mycoupon"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,CouponActivity.class);
                        startActivity(_intent);
                    }
                    else if(_data[0].equals("bralazo://myemail"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,MaillistActivity.class);
                        startActivity(_intent);
                    }
                    else if(_data[0].equals("bralazo://myfollowers"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,BlogFansActivity.class);
                        startActivity(_intent);
                    }
                    else if(_data[0].equals("bralazo://myfollower"))
                    {
                        Intent _intent=new Intent(PersonalInfoActivity.this,AttentionsActivity.class);
                        startActivity(_intent);
                    }
                    else if (_data[0].equals("bralazo://headPic"))
                    {
                        // The result comes back later in onActivityResult, not here.
                        updateHeadpic();
                    }
                    else if(_data[0].equals("bralazo://quit")){

                        // Login state is set to CANCEL_LOGIN and the cookie is removed; commit
                        // writes synchronously, so both are stored before LoginActivity starts.
                        sp = getSharedPreferences("mengws", MODE_PRIVATE);
                        _editor = sp.edit();
                        _editor.putInt("loginstate", CommUtilAndSet.CANCEL_LOGIN);
                        _editor.remove("cookie");
                        _editor.commit();
                        Intent _intent=new Intent(PersonalInfoActivity.this,LoginActivity.class);
                        startActivity(_intent);
                        ActivityManageList.finish();
                    }
                    else if(_data[0].equals("bralazo://token_lost"))
                    {
                        // Unlike quit, this opens login without touching the stored cookie or
                        // login state.
                        Intent _intent=new Intent(PersonalInfoActivity.this,LoginActivity.class);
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

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // cancel() stops the load instead of going on past the certificate error.
                handler.cancel();
            }
        });
        if (CommUtilAndSet._clearCache) {
            // Runs before any load when the shared flag is set, so the profile page is fetched
            // fresh.
            _web.clearCache(true);
        }
        /**
         * 设置网页属性
         */
        _web.getSettings().setJavaScriptEnabled(true);

        _loading = (LoadingPage) findViewById(R.id.loading);
        _loading.setLoadfun(new LoadingPage.Load() {
            @Override
            public void loading() {
                // Cleared first so a retry after a failed load can report success.
                _err = false;
                _web.loadUrl(CommUtilAndSet._webAddress + "phone/user/buyer/profile");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //加载页面
        if(!binit){
            _web.reload();
        }
    }

    /**
     * 调转头像的选择
     */

    private void updateHeadpic(){
        // Any content provider offering images can answer; request code 1 is sent, but
        // onActivityResult handles every RESULT_OK without checking it.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picked content URI is opened twice below, once for the size and once for the
            // pixels.
            Uri uri = data.getData();
            ContentResolver resolver = getContentResolver();
            try {

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into opts and allocates no
                // pixels; the stream is consumed, so it is closed and reopened for the real
                // decode.
                opts.inJustDecodeBounds = true;
                InputStream in = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(in, null, opts);
                in.close();
                opts.inJustDecodeBounds = false;
                // Passed with -1 to ImageTools.computeSampleSize, which sets the downsampling
                // factor for the second decode from the bounds just read.
                int max = 46656;
                opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, max);
                in = resolver.openInputStream(uri);
                Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
                in.close();
                // decodeStream returns null for data it can't decode as an image; the user gets a
                // format error toast and nothing is uploaded.
                if(bm==null){
                    Toast.makeText(PersonalInfoActivity.this, getString(R.string.picformaterr), Toast.LENGTH_SHORT).show();
                    return;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Quality drops by 10 while the JPEG is over 80 KB by integer division; at 82,944
                // bytes 82944/1024 = 81 > 80, so it recompresses at 90, while 81,920 bytes gives
                // 80 and stops.
                int quality = 100;
                while (baos.toByteArray().length / 1024 > 80) {
                    baos.reset();
                    quality-=10;
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
                InputStream input = new ByteArrayInputStream(baos.toByteArray());
                // On success the page is reloaded to show the new picture; on failure only a log
                // line is written.
                ServiceUtil.updateHeadpic(input, new ServiceUtil.ServiceListener() {
                    @Override
                    public void operationfail() {
                        Log.e("失败", "失败");
                    }

                    @Override
                    public void operation(JSONObject json) {
                        Log.e("111111111",json.toString());
                        _web.reload();
                    }
                });
            } catch (IOException e) {
                // A failure to open or read the picked image is only logged; the user sees no
                // message.
                Log.e("Exception", e.getMessage(), e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
