/*
 * A quantity picker: minus and plus panels from an inflated layout change a count that starts at
 * 1, show it, and report each change to a CountChange listener. The count stays between 1 and
 * maxcount when changed by taps. A tap past the maximum shows a toast instead. The listener is
 * called without a null check, so setChange must come before the first tap and before any
 * setMaxCount that lowers the count.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.mengwushe.R;

public class AddSubtractEdit extends LinearLayout {

	private Context _context;
	private LinearLayout _minus;
	private LinearLayout _plus;
	private TextView _content;
	private int _count = 1;
	private int maxcount = Integer.MAX_VALUE;
	private CountChange change;

	public AddSubtractEdit(Context context) {
		super(context);
		_context = context;
		init();
	}

	public AddSubtractEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(_context);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.addsubtractedit, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		_minus = (LinearLayout) view.findViewById(R.id.addsubtractminus);
		// The layout ids are replaced with 1 and 2, so Operation can tell the two panels apart by
		// getId().
		_minus.setId(1);
		_minus.setOnTouchListener(new Operation());
		_plus = (LinearLayout) view.findViewById(R.id.addsubtractplus);
		_plus.setId(2);
		_plus.setOnTouchListener(new Operation());
		_content = (TextView) view.findViewById(R.id.addsubtractcontent);
		_content.setText("1");
		addView(view);
	}

	private class Operation implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Changes happen only on finger release. Returning true consumes the whole gesture, so
			// each tap changes the count by at most one.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == 1) {
					// The minus panel never takes the count below 1.
					if (_count > 1) {
						_count--;
						_content.setText(String.valueOf(_count));
						change.changeprice(_count);
					}
				} else if (v.getId() == 2) {
					if (_count < maxcount) {
						_count++;
						_content.setText(String.valueOf(_count));
						change.changeprice(_count);
					} else {
						Toast.makeText(
								_context,
								_context.getResources().getString(
										R.string.exceedcapacity),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			return true;
		}
	}

	public int getCount() {
		return _count;
	}

	public void setMaxCount(int count) {
		maxcount = count;
		// A maximum below the current count pulls the count down and notifies the listener. For
		// example, count 5 with setMaxCount(3) shows 3. A higher maximum leaves the count alone.
		if (count < _count) {
			_count = count;
			_content.setText(String.valueOf(_count));
			change.changeprice(_count);
		}
	}

	public void setChange(CountChange change) {
		this.change = change;
	}

	public static interface CountChange {
		public void changeprice(int count);
	}
}
