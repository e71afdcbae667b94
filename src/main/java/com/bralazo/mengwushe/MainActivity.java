/*
 * Sets up the main screen. It saves any cookie passed in the launch intent, loads the stored
 * cookie into the shared cookie store through CommUtilAndSet, then builds four fragment tabs that
 * the footer switches between. The tabs are tagged "0" to "3", and the footer's click index goes
 * straight to setCurrentTab, so the order of _fragments must match the order of the footer's
 * buttons.
 */
package com.bralazo.mengwushe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.widgets.TabFooter;

/**
 * 启动页: 首页、商城、达人、我的四个标签, 由底部 TabFooter 切换。
 */
public class MainActivity extends FragmentActivity {

	private FragmentTabHost _tabhost;
	private TabFooter _footer;
	private Class<?>[] _fragments = { HomePageFragment.class, ShopFragment.class,
			BlogFragment.class, PersonalFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManageList.addActivity(this);

		// 登录页传来的 cookie 保存下来, 其他页面从 "mengws" 读回
		SharedPreferences sp = getSharedPreferences("mengws", Context.MODE_PRIVATE);
		// The stored cookie is overwritten only when the extra is present, so a launch without it
		// keeps the last saved session.
		String _cookie = getIntent().getStringExtra("data");
		if (_cookie != null) {
			sp.edit().putString("cookie", _cookie).commit();
		}
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));

		_tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		_tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < _fragments.length; i++) {
			_tabhost.addTab(_tabhost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i)),
					_fragments[i], null);
		}

		_footer = (TabFooter) findViewById(R.id.tabFooter);
		_footer.setTabclick(new TabFooter.TabClick() {
			@Override
			public void onclick(int i) {
				_tabhost.setCurrentTab(i);
			}
		});
	}
}
