/*
 * Seeds stored settings through DataOperator before launching, then checks that GpsApplication
 * read each one back, that the location service was started, that the splash activity is finishing
 * and that MainActivity shows three titled tabs with the compass tab current.
 */
package com.wm.powergps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.wm.powergps.app.DataOperator;
import com.wm.powergps.compass.CompassActivity;
import com.wm.powergps.testsupport.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void startRestoresSettingsStartsServiceAndOpensTabs() {
		DataOperator db = new DataOperator(RuntimeEnvironment.getApplication());
		db.saveConfig("is_save_data", "true");
		// Settings are stored as strings; the assertions below expect both "true" and "yes" to
		// read back as true.
		db.saveConfig("run_onbackground", "yes");
		db.saveConfig("compass_bg", "3");
		db.saveConfig("compass_scheme", "2");
		db.saveConfig("speed_bg", "1");

		AppStart app = AppStart.launch();

		GpsApplication gpsApp = GpsApplication.gpsApp;
		assertTrue(gpsApp.cfg_is_save_data_value);
		assertTrue(gpsApp.cfg_run_onbackground_value);
		assertEquals(3, gpsApp.cfg_compass_bg_value);
		assertEquals(2, gpsApp.cfg_compass_scheme_value);
		assertEquals(1, gpsApp.cfg_speed_bg_value);
		// app.service stays null when no service intent arrived within AppStart's polling window,
		// so this catches a service that never started.
		assertNotNull("PowerGpsService started", app.service);
		assertTrue(app.start.get().isFinishing());
		TabWidget tabs = app.main.get().getTabHost().getTabWidget();
		String[] titles = { "指南针", "测速", "我的位置" };
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		assertTrue(app.main.get().getCurrentActivity() instanceof CompassActivity);
	}
}
