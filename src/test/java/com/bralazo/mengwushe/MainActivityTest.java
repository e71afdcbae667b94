/*
 * Launches the main screen under Robolectric, checks that it opens on tab 0 with the home list
 * filled, then clicks the footer views with ids 1, 2 and 3. After each click it waits for the tab
 * host to follow, so each footer view's id must match its tab index.
 */
package com.bralazo.mengwushe;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsOnHomeAndSwitchesTabsFromTheFooter() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(0, host.getCurrentTab());
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 3);
		// Prints the screen's texts to the test log for a reader; nothing here is asserted.
		System.out.println(texts(main.getWindow().getDecorView()));
		main.findViewById(1).performClick();
		waitFor(() -> host.getCurrentTab() == 1);
		main.findViewById(2).performClick();
		waitFor(() -> host.getCurrentTab() == 2);
		main.findViewById(3).performClick();
		waitFor(() -> host.getCurrentTab() == 3);
	}
}
