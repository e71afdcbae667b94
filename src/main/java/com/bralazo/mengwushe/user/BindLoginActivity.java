/*
 * Hosts RegisterFragment and BindFragment in a FragmentTabHost, switched by two HeadTabButtons in
 * the header where head[k] drives tab k. Both the header back button and the hardware back key
 * open LoginActivity and finish this screen.
 */
package com.bralazo.mengwushe.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.widgets.HeadTabButton;

/**
 * 绑定登录界面
 */
public class BindLoginActivity extends FragmentActivity {

	private Context context;
	private FragmentTabHost mTabHost;// 碎片
	/**
	 * Same length and order as fragments: index 0 selects RegisterFragment, index 1 BindFragment.
	 */
	private HeadTabButton[] head = new HeadTabButton[2];// 头切换

	// 碎片切换
	@SuppressWarnings("rawtypes")
	private Class[] fragments = { RegisterFragment.class, BindFragment.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_bindlogin);
		
		getIntent().getExtras().getString("data");
		//按钮事件初始化
		initview();
	}
	
	/**
	 * 初始化界面内容
	 */
	private void initview(){
		//返回键
		((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent=new Intent(context,LoginActivity.class);
				startActivity(_intent);
				finish();
			}
		});
		
		// 按钮
		head[0] = (HeadTabButton) findViewById(R.id.headTab1);
		head[0].setInfo(R.drawable.productheadradioleft, R.drawable.productheadradioleftu);
		head[1] = (HeadTabButton) findViewById(R.id.headTab2);
		head[1].setInfo(R.drawable.productheadradioright, R.drawable.productheadradiorightu);
		
		// 设置默认
		head[0].setcheck();

		// 点击切换事件
		for (int i = 0; i < head.length; i++) {
			// Copied to a final local so each listener captures the index it belongs to.
			final int j = i;
			head[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Checks the clicked button, unchecks every other one and shows the matching
					// tab. mTabHost is assigned later in initview, but clicks only arrive after
					// initview returns, so it is set by then.
					for (int k = 0; k < head.length; k++) {
						if (j == k) {
							head[k].setcheck();
							mTabHost.setCurrentTab(k);
						} else {
							head[k].setuncheck();
						}
					}
				}

			});
		}

		// 碎片组件初始化
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 添加相应的模块
		int count = fragments.length;
		// Tags and indicators are the index as text ("0", "1"); no arguments are passed, so
		// BindFragment reads its data from this activity's intent.
		for (int i = 0; i < count; i++) {
			// 新建
			TabHost.TabSpec _tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			// 添加
			mTabHost.addTab(_tabSpec, fragments[i], null);
		}
	}

	// 监听返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first event of a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent _intent=new Intent(context,LoginActivity.class);
			startActivity(_intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
