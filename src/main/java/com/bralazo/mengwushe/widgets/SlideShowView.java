/*
 * Shows a swipeable row of ad pictures with one indicator dot per picture. setData rebuilds both
 * lists and sets a new adapter, and the page listener calls showDot so the highlighted dot follows
 * the current page. The pages are the GalleryImage views themselves, added to the pager when
 * created and removed when destroyed.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.data.AdvertisementData;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：一页一张图，一页一个点，点击图片打开广告地址
 */
public class SlideShowView extends FrameLayout {

	private Context _context;
	private ViewPager _viewPager;
	private LinearLayout _dotLayout;
	/**
	 * Filled together with _dots, so index i in one list matches page i in the other.
	 */
	private List<GalleryImage> _images = new ArrayList<GalleryImage>();
	private List<ImageView> _dots = new ArrayList<ImageView>();

	public SlideShowView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(_context).inflate(R.layout.layout_slideshow, this);
		_viewPager = (ViewPager) findViewById(R.id.viewPager);
		_dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setData(ArrayList<AdvertisementData> list) {
		// Clearing first lets setData run again without old pages or dots building up.
		_images.clear();
		_dots.clear();
		_dotLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// GalleryImage显示图片，点击时打开广告
			GalleryImage image = new GalleryImage(_context);
			image.setData(list.get(i));
			_images.add(image);

			ImageView dot = new ImageView(_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Raw pixels, not dp.
			params.leftMargin = 8;
			params.rightMargin = 8;
			dot.setLayoutParams(params);
			_dots.add(dot);
			_dotLayout.addView(dot);
		}
		// A new adapter makes the pager rebuild its pages from the refilled _images list.
		_viewPager.setAdapter(new SlidePagerAdapter());
		// Highlights the first dot. With an empty list there are no dots, so nothing changes.
		showDot(0);
	}

	private void showDot(int position) {
		// Every dot is reset, so exactly one dot is highlighted when position is in range, and
		// none otherwise.
		for (int i = 0; i < _dots.size(); i++) {
			_dots.get(i).setImageResource(
					i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return _images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view itself. destroyItem removes it from the container, so it has no
			// parent when it is added again.
			View view = _images.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
