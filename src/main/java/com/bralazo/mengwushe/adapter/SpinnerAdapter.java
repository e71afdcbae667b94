/*
 * Lists SpinnerData entries as rows from the spinnerlist layout, each labelled with the entry's
 * name, and also maps a name back to its index. Rows are reused through the ViewHolder kept in the
 * view tag.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.SpinnerData;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<SpinnerData> _lists;

	public SpinnerAdapter(ArrayList<SpinnerData> lists, Context context) {
		_lists = lists;
		_context = context;
	}

	@Override
	public int getCount() {
		return _lists.size();
	}

	@Override
	public Object getItem(int position) {
		return _lists.get(position);
	}
	/**
	 * Linear scan that returns the first index whose name equals the argument, so with duplicates
	 * the earliest wins. An absent name gives 0, the same as a match on the first entry; for
	 * example, with names a, b, c, "c" gives 2 while "z" gives 0.
	 */
	public int getPosition(String name){
		int pos=0;
		for(int i=0;i<_lists.size();i++){
			if(_lists.get(i).get_name().equals(name)){
				pos=i;
				break;
			}
		}
		return pos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * BaseAdapter's default dropdown view also calls this method, so the opened list shows the
	 * same labelled rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder m_vHolder;
		// 优化listview
		if (convertView == null) {
			// 构建ViewHolder
			m_vHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.spinnerlist, null);
			m_vHolder._label = (TextView) convertView
					.findViewById(R.id.spinnerlabel);

			convertView.setTag(m_vHolder);
		} else {
			// 恢复ViewHolder
			m_vHolder = (ViewHolder) convertView.getTag();
		}

		m_vHolder._label.setText(_lists.get(position).get_name());

		return convertView;
	}

	static class ViewHolder {
		TextView _label;
	}
}
