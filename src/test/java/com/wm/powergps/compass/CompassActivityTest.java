/*
 * Robolectric test of the compass tab. It feeds orientation readings and checks the direction text
 * and needle rotation, then flings to change the face and quits through the confirm dialog. A
 * relaunch must restore the chosen face from saved settings, not from memory.
 */
package com.wm.powergps.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;
import com.wm.powergps.testsupport.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
	@Test
	public void needleFollowsHeadingAndFlingChangesSavedFace() {
		AppStart app = AppStart.launch();
		CompassActivity compass = (CompassActivity) app.main.get().getCurrentActivity();
		SensorManager sm = (SensorManager) compass.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added after launch, and switching to tab 1 and back to tab 0 pauses and
		// resumes the compass so onResume finds and registers it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		app.tab(1);
		app.tab(0);
		ImageView needle = compass.findViewById(R.id.imgPoint);
		TextView heading = compass.findViewById(R.id.txtMessage2);

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0f, 0f, 0f }).build());
		assertEquals("北 0°", heading.getText().toString());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 225f, 0f, 0f }).build());
		// 225° falls in the 西南 sector, and the needle turns by −225°.
		assertEquals("西南 225°", heading.getText().toString());
		assertEquals(-225f, needle.getRotation(), 0.01f);

		int faceBefore = shadowOf(needle.getDrawable()).getCreatedFromResId();
		// The scheme going from 0 to 1 means onFling saw a mostly horizontal swipe with dx < 0.
		app.fling(300, 100);
		GpsApplication gpsApp = GpsApplication.gpsApp;
		assertEquals(1, gpsApp.cfg_compass_scheme_value);
		assertNotEquals(faceBefore, shadowOf(needle.getDrawable()).getCreatedFromResId());

		// quit (Back, 是) saves the settings; the next start restores the chosen face
		app.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertTrue(app.main.get().isFinishing());
		app.main.destroy();
		// Resetting the field in memory makes the next assertion prove that the value came from
		// the saved settings.
		gpsApp.cfg_compass_scheme_value = 0;
		AppStart again = AppStart.launch();
		assertEquals(1, gpsApp.cfg_compass_scheme_value);
		ImageView needle2 = again.main.get().getCurrentActivity().findViewById(R.id.imgPoint);
		// Scheme 1 is the safari pair, so its needle drawable is shown.
		assertEquals(R.drawable.safari_needle, shadowOf(needle2.getDrawable()).getCreatedFromResId());
	}

}
