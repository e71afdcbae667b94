/*
 * A text tab whose background switches between two caller-given drawables: white text when
 * checked, and the light_red colour when unchecked.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralazo.mengwushe.R;

public class HeadTabButton extends TextView {

	private int bk_check;
	private int bk_uncheck;

	public HeadTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadTabButton(Context context) {
		super(context);
	}

	/**
	 * Stores both backgrounds and starts the tab unchecked, so this must precede setcheck.
	 */
	public void setInfo(int bk_check, int bk_uncheck) {
		this.bk_check = bk_check;
		this.bk_uncheck = bk_uncheck;
		setuncheck();
	}

	public void setcheck() {
		setBackgroundResource(bk_check);
		setTextColor(Color.WHITE);
	}

	public void setuncheck() {
		setBackgroundResource(bk_uncheck);
		setTextColor(getResources().getColor(R.color.light_red));
	}
}
