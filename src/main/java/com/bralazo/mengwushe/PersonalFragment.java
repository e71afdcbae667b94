/*
 * Shows the user's personal page as a web page in a WebView, with a loading widget that starts
 * each load and shows a success or failure state. The WebViewClient turns links in the page that
 * begin with the app's own scheme into activity launches, records any load error in a flag, and on
 * page finish tells the loading widget which state to show. The root view is built once and reused
 * across view recreations: onDestroyView detaches it from its parent so that the next onCreateView
 * can return it again. After the first load that finishes without error, each resume asks the
 * loading widget to refresh.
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

import com.bralazo.mengwushe.blog.ApplybuyerActivity;
import com.bralazo.mengwushe.blog.BuyerBlogActivity;
import com.bralazo.mengwushe.blog.BuyerFavoriteActivity;
import com.bralazo.mengwushe.shopcart.OrderListReturnActivity;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.user.CouponActivity;
import com.bralazo.mengwushe.user.LoginActivity;
import com.bralazo.mengwushe.user.PersonalInfoActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.LoadingPage;

public class PersonalFragment extends Fragment {

    private Context _context;
    private WebView _web ;
    private LoadingPage _loading;
    /**
     * Cleared at the start of each load, set by onReceivedError, and read in onPageFinished to
     * choose between the success and failure states.
     */
    private Boolean _err = false;
    /**
     * Stays true until a page finishes with no recorded error and is never set back, so onResume
     * does not refresh before the first successful load.
     */
    private Boolean binit = true;
    private View _root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Fragment views can be recreated; the first call builds everything, and later calls
        // return the cached root without reloading or reattaching listeners.
        if(_root == null) {

            _context = this.getActivity();
            _root = inflater.inflate(R.layout.shopfragment, container, false);

            _web = (WebView) _root.findViewById(R.id.webView);
            _web.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Reports failure if any error has been received since the last loading()
                    // call, even when the page itself finished.
                    if (_err) {
                        _loading.loadingfail();
                    }else
                    {
                        binit = false;
                        _loading.loadingsuccess();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url)
                {
                    boolean bret=true;

                    Log.e("123",url);

                    // Any URL starting with "br" is claimed here and returns true, so the WebView
                    // never navigates to it even when no branch matches. A URL shorter than two
                    // characters throws from substring.
                    if(url.substring(0,2).equals("br"))
                    {
                        String[] params = url.split("\\?");
                        if(params[0].equals("bralazo://orderlist"))
                        {
                            //订单列表
                            Intent _intent=new Intent(_context,OrderlistActivity.class);
                            _intent.putExtra("data",params[1]);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://myjifen"))
                        {
                            //我的积分，不处理
                        }
                        else if(params[0].equals("bralazo://mycoupon"))
                        {
                            //优惠券
                            Intent _intent=new Intent(_context,CouponActivity.class);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://myfavorite"))
                        {
                            //我的收藏
                            Intent _intent=new Intent(_context,BuyerFavoriteActivity.class);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://myblogarticle"))
                        {
                            //我的文章
                            Intent _intent=new Intent(_context,BuyerBlogActivity.class);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://listreturn"))
                        {
                            //退货单
                            Intent _intent= new Intent(_context,OrderListReturnActivity.class);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://applybuyer")) {
                            //申请红人
                            Intent _intent = new Intent(_context, ApplybuyerActivity.class);
                            _context.startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://personalinfo")) {
                            //个人信息
                            Intent _intent = new Intent(_context, PersonalInfoActivity.class);
                            startActivity(_intent);
                        }
                        else if(params[0].equals("bralazo://token_lost")) {
                            //登陆过期
                            Intent _intent= new Intent(_context,LoginActivity.class);
                            startActivity(_intent);
                            ActivityManageList.finish();
                        }
                    }else
                    {

                        // URLs outside the custom scheme get the default WebViewClient handling.
                        bret=super.shouldOverrideUrlLoading(view,url);
                    }

                    return bret;
                }

                @Override
                public void onReceivedError(WebView view,int errorCode, String description,String failingUrl)
                {
                    super.onReceivedError(view,errorCode,description,failingUrl);
                    _err = true;

                }
            });
            // The shared flag is checked only when the view is first built, not on later reloads.
            if(CommUtilAndSet._clearCache)
                _web.clearCache(true);

            // JavaScript is turned on before any load is started through the loading widget.
            _web.getSettings().setJavaScriptEnabled(true);

            _loading = (LoadingPage) _root.findViewById(R.id.loading);
            // Each load resets the error flag first, so an earlier failure does not mark a later
            // load as failed.
            _loading.setLoadfun(new LoadingPage.Load() {
                @Override
                public void loading() {
                    _err = false;
                    // The path is appended directly to the base address, so the base must already
                    // end with a separator.
                    _web.loadUrl(CommUtilAndSet._webAddress+"phone/user/buyer/index");
                }
            });
        }

        return _root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the cached root lets onCreateView return it into a new container; a view that
        // still has a parent cannot be added to another one.
        if(_root != null)
            ((ViewGroup)_root.getParent()).removeView(_root);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the first load has succeeded, returning to this fragment reloads the page through
        // the loading widget, so the content is refreshed after any screen launched from it.
        if(!binit)
        {
            _loading.refresh();
        }

    }
}
