/*
 * A horizontal row of numbered round markers, one of which is highlighted, such as a page
 * indicator under a gallery. addDot creates the markers and stores them in _list. setcheck then
 * moves the highlight by swapping background drawables.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralazo.mengwushe.R;

import java.util.ArrayList;
import java.util.List;

public class DotChoose extends LinearLayout {

	private int _count = 0;
	private Context _context;
	private List<TextView> _list;

	public DotChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public DotChoose(Context context) {
		super(context);
		_context = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(params);
	}

	/**
	 * Markers are labelled 1 to count, and the first is highlighted. A count of 0 adds nothing and
	 * highlights nothing.
	 */
	public void addDot(int count) {
		_count = count;
		_list = new ArrayList<TextView>();
		LinearLayout.LayoutParams params = null;
		for (int i = 0; i < _count; i++) {
			TextView view = new TextView(_context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(10);
			view.setText(String.valueOf(i + 1));
			view.setTextColor(Color.WHITE);
			view.setBackgroundResource(R.drawable.galleryuncheck);

			// LayoutParams sizes are raw pixels, so each marker is 40 by 40 px with a 16 px left
			// gap on any screen density.
			params = new LinearLayout.LayoutParams(40, 40);
			params.leftMargin = 16;
			view.setLayoutParams(params);
			_list.add(view);
			addView(view);
		}
		if (_list.size() > 0) {
			TextView tx = _list.get(0);
			tx.setBackgroundResource(R.drawable.gallerycheck);
		}
	}

	/**
	 * Needs addDot first because _list starts null. An index outside 0 to count-1 leaves every
	 * marker unhighlighted.
	 */
	public void setcheck(int index) {
		for (int i = 0; i < _count; i++) {
			if (i == index) {
				_list.get(i).setBackgroundResource(R.drawable.gallerycheck);
			} else {
				_list.get(i).setBackgroundResource(R.drawable.galleryuncheck);
			}
		}
	}
}
