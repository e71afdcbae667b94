/*
 * Feeds a list of picture URLs to a grid, one picgriditem cell per URL, each holding a
 * ReleaseImageView that is given that URL. Cells are recycled through a ViewHolder kept in the
 * view tag, so a reused cell is just handed the URL for its new position.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.widgets.ReleaseImageView;

import java.util.ArrayList;

/**
 * 日记图片九宫格adapter
 * 
 */
public class PicGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> cusListDatas;

	public PicGridAdapter(Context context, ArrayList<String> cusListDatas) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.picgriditem, null);
			m_vHolder.image = (ReleaseImageView) convertView.findViewById(R.id.image);
			convertView.setTag(m_vHolder);
		} else {
			m_vHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for reused cells too, so each cell is handed the URL of its current position every
		// time it is bound.
		m_vHolder.image.setImage(null, cusListDatas.get(position));
		return convertView;
	}

	static class ViewHolder {
		ReleaseImageView image;// 图片
	}
}
