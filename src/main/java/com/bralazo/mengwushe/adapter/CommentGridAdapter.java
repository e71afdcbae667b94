/*
 * Feeds a list of comments to a list or grid, one commentline row per entry, showing the
 * commenter's name with a colon and then the comment text. Rows are recycled: a ViewHolder kept in
 * the view tag holds the two TextViews, so findViewById runs only when a row is first inflated.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.CommentData;

import java.util.ArrayList;

/**
 * 日记评论列表adapter
 * 
 */
public class CommentGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept as the same object. Changes the caller makes appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<CommentData> cusListDatas;

	public CommentGridAdapter(Context context, ArrayList<CommentData> cusListDatas) {
		this.context = context;
		this.cusListDatas = cusListDatas;
	}

	@Override
	public int getCount() {
		return cusListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return cusListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder m_vHolder;
		if (convertView == null) {
			m_vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.commentline, null);
			m_vHolder.name = (TextView) convertView.findViewById(R.id.name);
			m_vHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(m_vHolder);
		} else {
			m_vHolder = (ViewHolder) convertView.getTag();
		}
		CommentData cd = cusListDatas.get(position);
		// Adds a colon, so a username alice shows as "alice:" before the content.
		m_vHolder.name.setText(cd.getUsername() + ":");
		m_vHolder.content.setText(cd.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView name;// 评论人
		TextView content;// 评论内容
	}
}
