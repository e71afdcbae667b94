/*
 * Manages a row of up to three image slots, each a PicDelButton, inside the picscrollline
 * container of the listpic layout. Each slot reports back through its own Operation instance.
 * Tapping an empty slot starts a system image picker on the hosting Activity. addPic loads a Uri
 * into the last slot, and each successful load appends a new empty slot until the cap is reached.
 * Deleting a slot keeps one empty slot at the end. getPiclist returns the compressed streams of
 * the filled slots.
 */
package com.bralazo.mengwushe.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ListPic extends LinearLayout {
	private ArrayList<PicDelButton> _arrayPic;
	/**
	 * The cap is checked after each fill. Slot counts go 1, 2, 3 as images arrive, and the third
	 * filled slot gets no empty successor, so at most three images are held.
	 */
	private final int _maxcount=3;
	private LinearLayout _picscrollline;
	private Context context;
	public ListPic(Context con) {
		super(con);
		context=con;
		init();
	}
	public ListPic(Context con,AttributeSet attrs) {
		super(con, attrs);
		context=con;
		init();
	}
	private void init(){
		_arrayPic=new ArrayList<PicDelButton>();
		LinearLayout root=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.listpic, this);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_picscrollline=(LinearLayout) root.findViewById(R.id.picscrollline);
		// The list starts with one empty slot. The last slot is the one addPic writes into.
		PicDelButton picdel=new PicDelButton(context);
		picdel.setInterface(new Operation());
		_arrayPic.add(picdel);
		_picscrollline.addView(picdel);
	}
	public void addPic(Uri uri){
		// Needs at least one slot. After clear() the list is empty and get(-1) throws
		// IndexOutOfBoundsException.
		_arrayPic.get(_arrayPic.size()-1).setImage(uri);
	}
	public ArrayList<InputStream> getPiclist(){
		ArrayList<InputStream> pics=new ArrayList<InputStream>();
		for(int i=0;i<_arrayPic.size();i++){
			// Only filled slots are included. getPic hands out the slot's own stream object, so
			// reading it consumes it for later callers.
			if(_arrayPic.get(i).getState()){
				pics.add(_arrayPic.get(i).getPic());
			}
		}
		return pics;
	}
	/**
	 * Only filled slots hold a thumbnail to recycle. Afterwards there are zero slots, including no
	 * empty one.
	 */
	public void clear(){
		for(int i=0;i<_arrayPic.size();i++){
			if(_arrayPic.get(i).getState()){
				_arrayPic.get(i).recycle();
			}
		}
		_arrayPic.clear();
		_picscrollline.removeAllViews();
	}
	public class Operation implements PicDelButton.OperationImage{

		@Override
		public void loadimage() {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			((Activity)context).startActivityForResult(intent,0);

		}

		@Override
		public void delimage(PicDelButton picbtn) {
			_picscrollline.removeView(picbtn);
			// The last slot is filled only when the cap stopped loadfinish from adding an empty
			// one. In that case a fresh empty slot is appended, so three filled slots minus one
			// becomes two filled plus one empty.
			if(_arrayPic.get(_arrayPic.size()-1).getState()){
				_arrayPic.remove(picbtn);
				PicDelButton picdel=new PicDelButton(context);
				picdel.setInterface(new Operation());
				_arrayPic.add(picdel);
				_picscrollline.addView(picdel);
			}
			else{
				_arrayPic.remove(picbtn);
			}	
			picbtn.recycle();
		}

		@Override
		public void loadfinish() {
			if(_arrayPic.size()<_maxcount){
				PicDelButton picdel=new PicDelButton(context);
				picdel.setInterface(new Operation());
				_arrayPic.add(picdel);
				_picscrollline.addView(picdel);
			}
		}
		
	}
}
