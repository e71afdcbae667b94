/*
 * Feeds a list whose first row is a BlogPageHeader view and whose other rows each show one
 * BlogData entry: blog name, creation date, title, a head picture and a follow button. getView
 * picks the row kind by position. It reuses a recycled row only when the holder in its tag matches
 * that kind, and builds a new row otherwise. Tapping a row's follow button sends that entry's blog
 * id through ServiceUtil.addAttention, then shows a toast with either the stored success text or
 * the reply's message.
 */
package com.bralazo.mengwushe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.mengwushe.BlogPageHeader;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.BlogData;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.utils.ServiceUtil.ServiceListener;
import com.bralazo.mengwushe.widgets.ReleaseImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博列表adapter
 * 
 */
public class BlogAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Bitmap handed to every head picture's setImage call, together with the entry's own picture
	 * value.
	 */
	private Bitmap bmp;
	private List<BlogData> cusListDatas;
	/**
	 * Success text read once in the constructor and shown whenever a follow reply reports success.
	 */
	private String addsuccess;

	public BlogAdapter(Context context, Bitmap bmp,
			List<BlogData> cusListDatas) {
		this.context = context;
		this.bmp=bmp;
		this.cusListDatas = cusListDatas;
		addsuccess=context.getResources().getString(R.string.addattentionsuccess);
	}

	@Override
	public int getCount() {
		// Counts every entry, including index 0, whose slot is filled by the header, so that
		// entry's own data is never shown.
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
		// Position fixes the row kind: 0 gets the header and all others the item layout. A
		// recycled view whose holder belongs to the other kind is dropped and a new one built; for
		// example, a header view offered for position 3 leads to a fresh item row.
		if (convertView == null) {
			if (position == 0) {
				convertView = inflateFirstFloor(position);
			} else {
				convertView = inflateSurplusFloor(position);
			}
		} else if (convertView.getTag() instanceof ViewFirstHolder
				&& position != 0) {
			convertView = inflateSurplusFloor(position);
		} else if (convertView.getTag() instanceof ViewOtherHolder
				&& position == 0) {
			convertView = inflateFirstFloor(position);
		}
		
		// Only item rows are bound; the header takes nothing from this list.
		if (position > 0) {
			ViewOtherHolder m_vHolder = (ViewOtherHolder) convertView.getTag();
			BlogData bd=cusListDatas.get(position);
			m_vHolder.blogName.setText(bd.getBlogName());
			m_vHolder.createDate.setText(bd.getCreateDate());
			m_vHolder.title.setText(bd.getTitle());
			m_vHolder.image.setImage(bmp, bd.getHeadPic());
			// Copied into a final local so the listener sends the id of the entry bound now. Each
			// binding replaces the listener left on a reused row.
			final String id=bd.getBlogId();
			m_vHolder.attention.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ServiceUtil.addAttention(id, new ServiceListener() {
						
						@Override
						public void operationfail() {
							
						}
						
						@Override
						public void operation(JSONObject js) {
							// A reply without a success or message key only has its stack trace
							// printed, and no toast appears.
							try {
								if(js.getBoolean("success")){
									Toast.makeText(context, addsuccess, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		return convertView;
	}

	/**
	 * Position is not read; the empty holder only marks this row as the header kind for getView's
	 * recycling checks.
	 */
	private View inflateFirstFloor(int position) {
		ViewFirstHolder m_vHolder = new ViewFirstHolder();
		View convertView = new BlogPageHeader(context);
		convertView.setTag(m_vHolder);
		return convertView;
	}

	private View inflateSurplusFloor(int position) {
		ViewOtherHolder m_vHolder = new ViewOtherHolder();
		// Inflated without a parent, so the layout root's own layout parameters are not applied
		// here.
		View view = LayoutInflater.from(context).inflate(R.layout.blogitem,
				null);
		m_vHolder.blogName = (TextView) view.findViewById(R.id.personalname);
		m_vHolder.createDate = (TextView) view.findViewById(R.id.time);
		m_vHolder.title = (TextView) view.findViewById(R.id.title);
		
		m_vHolder.image = (ReleaseImageView) view.findViewById(R.id.persionalpic);
		m_vHolder.image.setScaleType(ScaleType.FIT_XY);
		m_vHolder.attention=(ImageView) view.findViewById(R.id.attentionbtn);
		view.setTag(m_vHolder);
		
		return view;
	}

	
	/**
	 * 第一层view的ViewHolder
	 * 
	 *
	 */
	static class ViewFirstHolder {
		TextView _textTitle;
	}

	/**
	 * 第其他层的ViewHolder
	 * 
	 *
	 */
	static class ViewOtherHolder {
		TextView blogName;// 日记本名
		TextView createDate;// 日记创建时间
		TextView title;// 标题
		ReleaseImageView image;// 头像
		ImageView attention;//关注按钮
	}
}
