/*
 * Feeds a list whose first row is a HomePageHeader and whose other rows each show one HomePageData
 * entry. Each entry row holds the blog name, date, title, a nested picture grid, the support
 * count, a head picture, a nested comment list with a divider, and a follow button. getView
 * chooses the row kind by position and rebuilds any recycled row whose tag holder is of the other
 * kind. Every bound row gets fresh PicGridAdapter and CommentGridAdapter instances. Tapping follow
 * sends the entry's blog id through ServiceUtil.addAttention, then toasts either the stored
 * success text or the reply's message.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.mengwushe.HomePageHeader;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.HomePageData;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.utils.ServiceUtil.ServiceListener;
import com.bralazo.mengwushe.widgets.MyGridView;
import com.bralazo.mengwushe.widgets.MyListView;
import com.bralazo.mengwushe.widgets.ReleaseImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记列表adapter
 * 
 */
public class HomePageAdapter extends BaseAdapter {
	private Context context;
	private Bitmap bmp;
	private List<HomePageData> cusListDatas;
	/**
	 * Read once from resources in the constructor and reused for every successful follow reply.
	 */
	private String addsuccess;

	public HomePageAdapter(Context context, Bitmap bmp,
			List<HomePageData> cusListDatas) {
		this.context = context;
		this.bmp = bmp;
		this.cusListDatas = cusListDatas;
		addsuccess = context.getResources().getString(
				R.string.addattentionsuccess);
	}

	@Override
	public int getCount() {
		// Includes index 0, whose slot shows the header, so that entry's own data is never
		// displayed.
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
		// Position 0 gets the header and all other positions the item layout. A recycled row whose
		// holder is of the other kind is replaced by a new one; for example, an item row offered
		// for position 0 becomes a fresh header.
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

		if (position > 0) {
			ViewOtherHolder m_vHolder = (ViewOtherHolder) convertView.getTag();
			HomePageData hpd = cusListDatas.get(position);
			m_vHolder.blogName.setText(hpd.getBlogName());
			m_vHolder.createDate.setText(hpd.getCreateDate());
			m_vHolder.title.setText(hpd.getTitle());
			// New adapters are made on each binding because a reused row may still show another
			// entry's pictures and comments.
			m_vHolder.grid.setAdapter(new PicGridAdapter(context, hpd
					.getPiclist()));
			m_vHolder.support.setText(hpd.getSupports());
			m_vHolder.headpic.setImage(bmp, hpd.getHeadPic());
			
			// The divider is shown only when the entry has at least one comment. An empty comment
			// list hides it with GONE, so it takes no space.
			if(hpd.getCommentlist().size()>0){
				m_vHolder.division.setVisibility(View.VISIBLE);
			}else{
				m_vHolder.division.setVisibility(View.GONE);
			}
			m_vHolder.commentlist.setAdapter(new CommentGridAdapter(context,
					hpd.getCommentlist()));
			// Captured as final so the listener, which is replaced on each binding, sends the id
			// of the entry bound now.
			final String id = hpd.getBlogId();
			m_vHolder.attention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceUtil.addAttention(id, new ServiceListener() {

						@Override
						public void operationfail() {

						}

						@Override
						public void operation(JSONObject js) {
							// If the reply lacks a success or message key, only the stack trace is
							// printed and no toast appears.
							try {
								if (js.getBoolean("success")) {
									Toast.makeText(context, addsuccess,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											js.getString("message"),
											Toast.LENGTH_SHORT).show();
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
	 * Builds the header row. Its empty holder only marks the row kind for getView's recycling
	 * checks, and position is not read.
	 */
	private View inflateFirstFloor(int position) {
		ViewFirstHolder m_vHolder = new ViewFirstHolder();
		View convertView = new HomePageHeader(context);
		convertView.setTag(m_vHolder);
		return convertView;
	}

	private View inflateSurplusFloor(int position) {
		ViewOtherHolder m_vHolder = new ViewOtherHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.homeitem,
				null);
		m_vHolder.blogName = (TextView) view.findViewById(R.id.personalname);
		m_vHolder.createDate = (TextView) view.findViewById(R.id.time);
		m_vHolder.title = (TextView) view.findViewById(R.id.title);
		m_vHolder.grid = (MyGridView) view.findViewById(R.id.grid);
		// The nested grid, and below it the comment list, have clicks, pressed state and enabled
		// state switched off, which leaves interaction to the outer row.
		m_vHolder.grid.setClickable(false);
		m_vHolder.grid.setPressed(false);
		m_vHolder.grid.setEnabled(false);
		m_vHolder.support = (TextView) view.findViewById(R.id.support);
		m_vHolder.commentlist = (MyListView) view.findViewById(R.id.listcomment);
		m_vHolder.commentlist.setClickable(false);
		m_vHolder.commentlist.setPressed(false);
		m_vHolder.commentlist.setEnabled(false);
		m_vHolder.headpic = (ReleaseImageView) view.findViewById(R.id.persionalpic);
		m_vHolder.headpic.setScaleType(ScaleType.FIT_XY);
		m_vHolder.attention = (ImageView) view.findViewById(R.id.attentionbtn);
		m_vHolder.division=(LinearLayout) view.findViewById(R.id.division2);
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
		MyGridView grid;// 图片
		TextView support;// 支持数
		MyListView commentlist;// 评论
		ReleaseImageView headpic;// 头像
		ImageView attention;// 关注按钮
		LinearLayout division;//分割线
	}
}
