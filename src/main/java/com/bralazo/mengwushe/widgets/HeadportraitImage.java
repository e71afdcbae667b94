/*
 * A head-portrait view that fills itself with one stretched ReleaseImageView. It loads the image
 * from a URL and shows a default picture meanwhile. The default bitmap is static, so it is decoded
 * once and shared by every instance until recyleimage frees it.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.R;

public class HeadportraitImage extends LinearLayout {

	private ReleaseImageView _image;
	private static Bitmap _defaultbmp;
	private Context _context;

	public HeadportraitImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public HeadportraitImage(Context context) {
		super(context);
		_context = context;
		init();
	}

	private void init() {
		// A later instance decodes the default again only after recyleimage has cleared the static
		// field.
		if (_defaultbmp == null) {
			_defaultbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.buyer_head_pic);
		}
		_image = new ReleaseImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		_image.setLayoutParams(params);
		_image.setScaleType(ImageView.ScaleType.FIT_XY);
		setLayoutParams(params);
		addView(_image);
	}

	public void setImageUrl(String url) {
		_image.setImage(_defaultbmp, url);
	}

	/**
	 * Frees the shared default and nulls the field, so the next constructed instance decodes a
	 * fresh copy.
	 */
	public static void recyleimage() {
		if (_defaultbmp != null && !_defaultbmp.isRecycled()) {
			_defaultbmp.recycle();
			_defaultbmp = null;
			System.gc();
		}
	}
}
