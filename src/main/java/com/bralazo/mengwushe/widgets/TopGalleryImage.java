/*
 * Wraps a ReleaseImageView that fills this layout and stretches its bitmap with FIT_XY.
 * setImageUrl starts a download with the class-wide _defaultbmp as the placeholder. Because that
 * field is static, one bitmap is shared by every instance.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TopGalleryImage extends LinearLayout{
	private ReleaseImageView _image;
	private Context _context;
	private static Bitmap _defaultbmp;
	public TopGalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context=context;
		init();
	}

	public TopGalleryImage(Context context) {
		super(context);
		this._context=context;
		init();
	}

	private void init(){
		_image=new ReleaseImageView(_context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    _image.setLayoutParams(lp);
	    _image.setScaleType(ImageView.ScaleType.FIT_XY);
	    this.setLayoutParams(lp);
	    this.addView(_image);
	}
	public void setImageUrl(String url){
		_image.setImage(_defaultbmp, url);
	}
	/**
	 * Acts on the shared static bitmap, so it affects every instance. It recycles only if the
	 * bitmap is present and not already recycled.
	 */
	public static void recyleimage(){
		if(_defaultbmp!=null && !_defaultbmp.isRecycled()){
			_defaultbmp.recycle();
			System.gc();
		}
	}
	
}
