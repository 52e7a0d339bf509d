/*
 * Checks the speed tab against the location service. The save and background checkboxes set
 * GpsApplication's flags, and gps fixes update distance, speed, latitude and the gauge while being
 * written as batch 1. A network fix is shown but adds no distance, and after Stop fixes are
 * ignored. After Start, a gps fix more than two hours after the last one begins a new batch. A
 * left fling switches the gauge background.
 */
package com.wm.powergps.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;
import com.wm.powergps.testsupport.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {
	@Test
	public void fixesAreShownSummedAndRecordedInBatches() {
		AppStart app = AppStart.launch();
		SpeedActivity speed = (SpeedActivity) app.tab(1);
		GpsApplication gpsApp = GpsApplication.gpsApp;
		CheckBox save = speed.findViewById(R.id.is_save_data);
		CheckBox background = speed.findViewById(R.id.run_onbackground);
		// Unchecking first makes the click toggle to checked whatever was stored, so the handler
		// sees a change to true.
		save.setChecked(false);
		save.performClick();
		background.performClick();
		assertTrue(gpsApp.cfg_is_save_data_value);
		assertTrue(gpsApp.cfg_run_onbackground_value);

		// three gps fixes 0.001° (about 111 m) apart
		app.fix("gps", 22.540, 114.050);
		app.fix("gps", 22.541, 114.050);
		app.fix("gps", 22.542, 114.050);
		// Two gaps of 0.001° latitude, about 111 m each, give roughly 0.22 km.
		assertEquals("里程:0.22公里", text(speed, R.id.distanceview));
		assertTrue(text(speed, R.id.speedview).matches("速度:[0-9.]+公里/小时"));
		assertNotEquals("速度:0.0公里/小时", text(speed, R.id.speedview));
		assertEquals("纬度:22.542", text(speed, R.id.latview));
		ImageView gaugeArrow = (ImageView) ((LinearLayout) speed.findViewById(R.id.linearSpeed)).getChildAt(0);
		// A rotation other than -120 degrees means the gauge arrow moved.
		assertNotEquals(-120f, gaugeArrow.getRotation(), 0.01f);
		app.fling(300, 100);
		assertEquals(1, gpsApp.cfg_speed_bg_value);
		assertEquals(R.drawable.speedarrow2, shadowOf(gaugeArrow.getDrawable()).getCreatedFromResId());
		assertEquals(3, app.count("select * from locationinfo where batch=1 and type='gps'"));
		assertEquals(1, app.count("select * from locationsummary where batch=1 and gpsstart is not null and gpsend is not null"));

		// a network fix shows its type and adds no distance
		app.fix("network", 22.543, 114.050);
		assertTrue(text(speed, R.id.typeview).contains("网络"));
		assertEquals("里程:0.22公里", text(speed, R.id.distanceview));

		// after Stop a fix changes nothing
		speed.findViewById(R.id.btnStop).performClick();
		app.fix("gps", 22.544, 114.050);
		assertEquals("纬度:22.543", text(speed, R.id.latview));
		// Only three rows in all: neither the network fix nor the fix after Stop was stored.
		assertEquals(3, app.count("select * from locationinfo"));

		// Start again; a gps fix more than two hours after the previous one starts batch 2
		speed.findViewById(R.id.btnStart).performClick();
		// Moving the service's last gps time three hours back makes the next fix more than two
		// hours later, which starts batch 2.
		ReflectionHelpers.setField(app.service.get(), "gpsCurTimeMill", System.currentTimeMillis() - 3 * 3600 * 1000L);
		app.fix("gps", 22.545, 114.050);
		assertEquals("纬度:22.545", text(speed, R.id.latview));
		assertEquals(1, app.count("select * from locationinfo where batch=2"));
		assertFalse(gpsApp.curBatch == 1);
	}

	private static String text(SpeedActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
