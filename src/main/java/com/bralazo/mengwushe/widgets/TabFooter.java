/*
 * Builds a bottom bar of four FooterBtn tabs and a publish button. Each tab's view id is replaced
 * by its index 0 to 3, which is also its position in foot. A tap checks that tab, unchecks the
 * rest, and forwards the index to an optional TabClick. The publish button asks
 * ServiceUtil.isBuyer whether the user is a buyer. Depending on the answer it opens
 * PublishBlogActivity or ApplybuyerActivity.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.blog.ApplybuyerActivity;
import com.bralazo.mengwushe.blog.PublishBlogActivity;
import com.bralazo.mengwushe.utils.ServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFooter extends LinearLayout {
	private FooterBtn home,shop,blog,resume;
	private LinearLayout publishblog;
	/**
	 * Indexed by the same numbers given to setId, so setCheck can map an id straight to a button.
	 */
	private FooterBtn[] foot=new FooterBtn[4];
	private Context _context;
	private TabClick tabclick=null;
	
	public TabFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context=context;
		init();
	}
	
	public TabFooter(Context context) {
		super(context);
		this._context=context;
		init();
	}
	
	private void init(){
		LayoutInflater _inflater=LayoutInflater.from(_context);
		LinearLayout root=(LinearLayout) _inflater.inflate(R.layout.tabfooter, this);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		home=(FooterBtn) root.findViewById(R.id.home);
		// Overwrites the XML id with the index. From here on v.getId() in FooterClick equals the
		// position in foot.
		home.setId(0);
		home.setinfo(R.drawable.homecheck, R.drawable.home, getResources().getString(R.string.homebtn));
		home.setOnClickListener(new FooterClick());
		
		shop=(FooterBtn) root.findViewById(R.id.shop);
		shop.setId(1);
		shop.setinfo(R.drawable.shopcheck, R.drawable.shop, getResources().getString(R.string.shopbtn));
		shop.setOnClickListener(new FooterClick());
		
		blog=(FooterBtn) root.findViewById(R.id.blog);
		blog.setId(2);
		blog.setinfo(R.drawable.blogscheck, R.drawable.blogs, getResources().getString(R.string.blogsbtn));
		blog.setOnClickListener(new FooterClick());
		
		resume=(FooterBtn) root.findViewById(R.id.resume);
		resume.setId(3);
		resume.setinfo(R.drawable.resumecheck, R.drawable.resume, getResources().getString(R.string.resumebtn));
		resume.setOnClickListener(new FooterClick());
		
		foot[0]=this.home;
		foot[1]=this.shop;
		foot[2]=this.blog;
		foot[3]=this.resume;
		// Home starts checked without notifying a TabClick, since none is set yet.
		home.setcheck();
		
		// Works through this view because the layout was inflated into it.
		publishblog=(LinearLayout) findViewById(R.id.publishblog);
		publishblog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceUtil.isBuyer(new ServiceUtil.ServiceListener() {
					
					@Override
					public void operationfail() {
						// On failure the result is only logged, and no screen is opened.
						Log.e("异常","=======================");
					}
					
					@Override
					public void operation(JSONObject js) {
						try {
							// A false success flag does nothing. A missing key throws
							// JSONException, which is printed.
							if(js.getBoolean("success")){
								if(js.getBoolean("isBuyer")){
									Intent _intent = new Intent(_context, PublishBlogActivity.class);
									_context.startActivity(_intent);
								}
								else{
									Intent _intent = new Intent(_context, ApplybuyerActivity.class);
									_context.startActivity(_intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		});
	}
	
	public void setCheck(int id){
		// Any id outside 0 to 3 matches no index, so every tab ends up unchecked.
		for(int i=0;i<foot.length;i++){
			if(i==id){
				foot[i].setcheck();
			}
			else{
				foot[i].setuncheck();
			}
		}
	}
	class FooterClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The checked state is updated before the listener hears of the tap.
			setCheck(v.getId());
			if(tabclick!=null){
				tabclick.onclick(v.getId());
			}
		}
	}
	/**
	 * onclick receives the tab index 0 to 3.
	 */
	public interface TabClick{
		abstract void onclick(int i);
	}
	public void setTabclick(TabClick tabclick){
		this.tabclick=tabclick;
	}
}
