/*
 * Shows each ProductSpecsData entry as an attributeline cell holding its spec text, styled by the
 * entry's check flag. It works like the color grid adapter: the ViewHolder in the view tag spares
 * repeat lookups, and the flag is read on every call, so a changed flag restyles the cell on the
 * next redraw.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.ProductSpecsData;

import java.util.List;

public class SpecGridAdapter extends BaseAdapter{
	private Context context;
	private List<ProductSpecsData> cusListDatas;

	public SpecGridAdapter(Context context, List<ProductSpecsData> cusListDatas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.attributeline, null);
			vh.name=(TextView)convertView.findViewById(R.id.name);
			// Focus, enabled state and clicks are turned off on the text so taps go to the grid
			// cell itself.
			vh.name.setFocusable(false);
			vh.name.setEnabled(false);
			vh.name.setClickable(false);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		vh.name.setText(cusListDatas.get(position).getSpec());
		// A checked entry gets the productattribute background with white text, and an unchecked
		// one the productattributeu background with the gray color resource. Setting both in each
		// branch clears a reused cell's previous style.
		if(cusListDatas.get(position).getCheck()){
			vh.name.setBackgroundResource(R.drawable.productattribute);
			vh.name.setTextColor(Color.WHITE);
		}else{
			vh.name.setBackgroundResource(R.drawable.productattributeu);
			vh.name.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView name;// 尺寸名和尺码
	}
}
