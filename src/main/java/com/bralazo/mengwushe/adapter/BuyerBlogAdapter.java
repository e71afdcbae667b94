/*
 * Binds each BuyerBlogData entry to a row from the buyerblogitem layout, showing its app content,
 * title and picture. There is only one row kind, so any recycled view is reused through the
 * ViewHolder in its tag, and only new rows pay for inflation and view lookups. The bitmap given at
 * construction goes to every picture's setImage call along with the entry's picture value.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.BuyerBlogData;
import com.bralazo.mengwushe.widgets.ReleaseImageView;

import java.util.List;

/**
 * 买手微博列表adapter
 * 
 */
public class BuyerBlogAdapter extends BaseAdapter {
	private Context context;
	private Bitmap bmp;
	private List<BuyerBlogData> cusListDatas;

	public BuyerBlogAdapter(Context context, Bitmap bmp,
			List<BuyerBlogData> cusListDatas) {
		this.context = context;
		this.cusListDatas = cusListDatas;
		this.bmp=bmp;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder m_vHolder;
		// A new row finds its child views once and keeps them in the tag, so later reuses skip
		// findViewById.
		if (convertView == null) {
			m_vHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.buyerblogitem, null);
			m_vHolder.content=(TextView)convertView.findViewById(R.id.content);
			m_vHolder.title=(TextView)convertView.findViewById(R.id.title);
			m_vHolder.image=(ReleaseImageView) convertView.findViewById(R.id.persionalpic);
			m_vHolder.image.setScaleType(ScaleType.FIT_XY);
			convertView.setTag(m_vHolder);
		} else {
			m_vHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a reused row keeps no text or picture from its
		// previous entry.
		BuyerBlogData bbd=cusListDatas.get(position);
		m_vHolder.content.setText(bbd.getAppContent());
		m_vHolder.title.setText(bbd.getTitle());
		m_vHolder.image.setImage(bmp, bbd.getPicUrl());
		return convertView;
	}
	
	/**
	 * 买手微博列表的ViewHolder
	 * 
	 *
	 */
	static class ViewHolder {
		TextView content;// 内容
		TextView title;// 标题
		ReleaseImageView image;// 图片
	}
}
