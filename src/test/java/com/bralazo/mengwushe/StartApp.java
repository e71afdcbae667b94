package com.bralazo.mengwushe;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bralazo.mengwushe.widgets.ReleaseImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (README): the app under Robolectric, its host here, against the shop server
 * replacement. Launches the launcher activity as Android does, switches through the four tabs from
 * the footer and prints what each shows. Not part of the plain test run.
 */
@Config(qualifiers = "w360dp-h3000dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bralazo.mengwushe");
		// Started with the package's launch intent, as the launcher would start it.
		final Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		String[] tabs = { "home", "shop", "blog", "personal" };
		for (int i = 0; i < tabs.length; i++) {
			// The footer buttons use the tab index as their id, matching the order of tabs.
			main.findViewById(i).performClick();
			waitFor(() -> true);
			View tab = main.findViewById(R.id.realtabcontent);
			System.out.println("== " + tabs[i] + " tab ==");
			// Only list tabs have android.R.id.list and only page tabs have a webView. Either
			// lookup may be null, and each part is printed only when found.
			final ListView list = tab.findViewById(android.R.id.list);
			if (list != null) {
				// the list's own header, the page header and the posts from the server
				waitFor(() -> list.getChildCount() > 3);
				for (int row = 0; row < list.getChildCount(); row++)
					System.out.println("row: " + describe(list.getChildAt(row)));
			}
			WebView web = tab.findViewById(R.id.webView);
			if (web != null)
				System.out.println("page: " + loaded(web));
		}
	}

	// texts of the views, then the pictures that they load
	private static String describe(View v) {
		return texts(v) + pictures(v);
	}

	private static String pictures(View v) {
		String s = "";
		if (v instanceof ReleaseImageView)
			s += "[picture " + ((ReleaseImageView) v).getUrl() + "] ";
		// A pager without an adapter yet has no slides to count, so it adds nothing.
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null)
			s += "[" + ((ViewPager) v).getAdapter().getCount() + " slides] ";
		// Descends into every child, so pictures at any depth are listed in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += pictures(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
