/*
 * Starts every activity that the package manifest declares, each with the same intent. The test
 * fails once, with the list of all screens that threw.
 */
package com.bralazo.mengwushe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

	/** Every screen of the manifest starts, so its layout inflates with the views its code looks up. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOfTheManifestStarts() throws Exception {
		// Failures are collected rather than thrown, so one broken screen does not hide the
		// others; the final assert shows them all.
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.bralazo.mengwushe", PackageManager.GET_ACTIVITIES).activities) {
			try {
				// Each screen gets a "data" of sku=1001 and an "address" on the test server,
				// covering screens that read either extra.
				Intent i = new Intent().putExtra("data", "sku=1001").putExtra("address", server.getAddress());
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(a.name), i).setup();
			} catch (Throwable t) {
				failed.append(a.name).append(": ").append(t).append('\n');
			}
		}
		assertEquals("", failed.toString());
	}
}
