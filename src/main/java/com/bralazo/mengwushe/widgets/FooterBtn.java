/*
 * A footer tab button with an icon over a title, drawn in either a checked or an unchecked style.
 * setinfo stores the two icon resources and shows the unchecked look. setcheck and setuncheck
 * switch both the icon and the title colour.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralazo.mengwushe.R;

public class FooterBtn extends LinearLayout {

	private Context _context;
	private ImageView icon;
	private TextView title;
	private int checkicon;
	private int uncheckicon;

	public FooterBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public FooterBtn(Context context) {
		super(context);
		_context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(_context);
		// With this as the root, the layout's children attach to this view, and the returned view
		// is this itself. The params set below therefore apply to the FooterBtn.
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.footerbtn, this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		icon = (ImageView) view.findViewById(R.id.icon);
		title = (TextView) view.findViewById(R.id.title);
	}

	/**
	 * Must be called before setcheck or setuncheck, because the icon fields stay 0 until it runs.
	 */
	public void setinfo(int checkicon, int uncheckicon, String title) {
		this.checkicon = checkicon;
		this.uncheckicon = uncheckicon;
		icon.setImageResource(uncheckicon);
		this.title.setText(title);
		this.title.setTextColor(getResources().getColor(R.color.uncheck));
	}

	public void setcheck() {
		icon.setImageResource(checkicon);
		title.setTextColor(getResources().getColor(R.color.check));
	}

	public void setuncheck() {
		icon.setImageResource(uncheckicon);
		title.setTextColor(getResources().getColor(R.color.uncheck));
	}
}
