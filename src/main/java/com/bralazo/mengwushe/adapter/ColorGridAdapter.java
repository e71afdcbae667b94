/*
 * Shows each ProductColorData entry as an attributeline cell holding its color name, styled as
 * selected or not by the entry's check flag. Cells are reused through the ViewHolder kept in the
 * view tag. The flag is read again on every call, so changing flags and notifying the adapter
 * restyles the grid.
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
import com.bralazo.mengwushe.data.ProductColorData;

import java.util.List;

public class ColorGridAdapter extends BaseAdapter{
	private Context context;
	private List<ProductColorData> cusListDatas;

	public ColorGridAdapter(Context context, List<ProductColorData> cusListDatas) {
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
			// The name view takes no focus, clicks or enabled state, so touches reach the grid
			// cell instead of stopping at the text.
			vh.name.setFocusable(false);
			vh.name.setEnabled(false);
			vh.name.setClickable(false);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		vh.name.setText(cusListDatas.get(position).getColor());
		// A checked entry gets the productattribute background and white text, and an unchecked
		// one gets the productattributeu background and the gray color resource. Both branches set
		// both properties, so a reused cell never keeps its old style.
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
		TextView name;// 颜色名
	}
}
