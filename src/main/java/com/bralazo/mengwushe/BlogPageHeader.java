/*
 * Header layout that inflates a slideshow and, as soon as it is constructed, requests the ad list
 * through ServiceUtil.getAds. Only entries of type 27 in the reply's "ad" array are kept; their
 * link and picture addresses fill AdvertisementData objects, which are handed to the
 * SlideShowView.
 */
package com.bralazo.mengwushe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.data.AdvertisementData;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.SlideShowView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page header of blog page
 * 
 */
public class BlogPageHeader extends LinearLayout{
	
	private Context _context;
	
	private ArrayList<AdvertisementData> list_ad;
	
	private SlideShowView slideview;

	public BlogPageHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
		// Both constructors fetch right away, so each new header sends its own ad request.
		getData();
	}
	
	public BlogPageHeader(Context context) {
		super(context);
		_context = context;
		init();
		getData();
	}
	
	private void init() {
		list_ad = new ArrayList<AdvertisementData>();
		LinearLayout _layout = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.blogadvertiseheader, this);
		slideview = (SlideShowView)_layout.findViewById(R.id.slideshowView);
	}
	
	private void getData(){
		ServiceUtil.getAds(new ServiceUtil.ServiceListener() {
			
			@Override
			public void operationfail() {
				
			}
			
			@Override
			public void operation(JSONObject js) {
				try {
					JSONArray array = js.getJSONArray("ad");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						AdvertisementData data = new AdvertisementData();
						int type = obj.getInt("type");
						// Entries of any other type are skipped, so the slideshow can receive an
						// empty list.
						if(type==27){
							data.setAddresslink(obj.getString("addresslink"));
							data.setPiclink(obj.getString("piclink"));
							list_ad.add(data);						
						}
					}
					// setData gets a separate list holding the same objects, so later changes to
					// list_ad do not change the list that was handed over.
					ArrayList<AdvertisementData> listdata = new ArrayList<AdvertisementData>();
					for (int k= 0;k<list_ad.size();k++) {
						listdata.add(list_ad.get(k));
					}
					slideview.setData(listdata);
				} catch (JSONException e) {
					// On a missing key, the slideshow is never given data for this reply.
					e.printStackTrace();
				}
			}
		});
	}

}
