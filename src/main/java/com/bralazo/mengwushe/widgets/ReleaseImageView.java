/*
 * Shows an optional placeholder bitmap, then replaces it with a bitmap downloaded from a URL
 * through LoadImageUtil's callback. When a newer download arrives, the previous one is recycled.
 * getState reports whether a download has arrived since the last setImage, and getUrl returns the
 * last requested URL.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralazo.mengwushe.utils.LoadImageUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ReleaseImageView extends ImageView {
	private String _url;
	private Bitmap _defaultbmp,_bmp;
	private Boolean _hasImage=false;

	public ReleaseImageView(Context context) {
		super(context);
	}

	public ReleaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setImage(Bitmap defaultbmp,String url){
		this._defaultbmp=defaultbmp;
		this._url=url;
		loadImage();
	}
	private void loadImage(){
		// Reset on each request, so getState stays false until this request's bitmap arrives.
		_hasImage=false;
		if(_defaultbmp!=null){
			setImageBitmap(_defaultbmp);
		}
		try{
			// If the URL string cannot be parsed, the exception is caught and only printed. No
			// download starts, and the placeholder stays shown.
			LoadImageUtil.onLoadImage(new URL(_url), new LoadImageUtil.OnLoadImageListener() {
				@Override
				public void OnLoadImage(Bitmap mbitmap, String bitmapPath) {
					// The earlier downloaded bitmap is recycled only when a new one comes; a
					// null download leaves the default or the old image shown.
					if(mbitmap!=null&&_bmp!=null&&!_bmp.isRecycled()){
						_bmp.recycle();
						System.gc();
						_bmp=null;
					}
					if(mbitmap!=null){
						_hasImage=true;
						_bmp=mbitmap;
						setImageBitmap(_bmp);
					}
				}
			});
		}catch(MalformedURLException e){
			e.printStackTrace();
		}		
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		System.gc();
	}
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Drops only the reference; the bitmap itself is not recycled here.
		if(_bmp!=null&&!_bmp.isRecycled()){
			_bmp=null;
			System.gc();
		}
	}

	public Boolean getState() {
		return _hasImage;
	}
	public String getUrl(){
		return _url;
	}
}
