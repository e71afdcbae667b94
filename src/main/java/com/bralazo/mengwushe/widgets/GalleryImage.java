/*
 * One advertisement slide. setData shows the advert picture, and a click on the slide opens either
 * a product page or an advertisement page. The choice depends on the advert's link. Clicks read
 * data, so setData must run before the view can be clicked.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.AdvertisementActivity;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.AdvertisementData;
import com.bralazo.mengwushe.product.ProductDetailActivity;

public class GalleryImage extends LinearLayout {

	private ReleaseImageView image; // 图片
	private Context _context;
	private AdvertisementData data;

	public GalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init(context);
	}

	public GalleryImage(Context context) {
		super(context);
		_context = context;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.galleryimage, this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		image = (ReleaseImageView) view.findViewById(R.id.image);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data.getAddresslink().substring(0, 7).equals("bralazo")) {
					Intent _intent = new Intent(_context,
							ProductDetailActivity.class);
					_intent.putExtra("data", data.getAddresslink().replace(
							"bralazo://", ""));
					_context.startActivity(_intent);
				} else {
					Intent _intent = new Intent(_context,
							AdvertisementActivity.class);
					_intent.putExtra("address", data.getAddresslink());
					_context.startActivity(_intent);
				}
			}
		});
	}

	public void setData(AdvertisementData data) {
		this.data = data;
		// No placeholder bitmap is passed, so nothing is shown until the picture at the link is
		// set.
		image.setImage(null, data.getPiclink());
	}
}
