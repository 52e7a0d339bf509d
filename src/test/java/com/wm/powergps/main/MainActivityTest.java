/*
 * Robolectric tests of the main tab activity: the handbook and feedback menu items, and the Back
 * confirm dialog on the main activity and on the map tab. They also check that quitting saves
 * settings and stops the service unless it runs in the background, that the offline list shows
 * eight hot cities, and that the demo and database screens start.
 */
package com.wm.powergps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.wm.powergps.handbook.FunctionSpec;
import com.wm.powergps.map.ItemizedOverlayDemo;
import com.wm.powergps.map.MyPosition;
import com.wm.powergps.map.OfflineCityList;
import com.wm.powergps.testsupport.AppStart;
import com.wm.powergps.weather.CopyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One shared Back key-down event used by every test below.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void handbookOpensWithItsSections() {
		AppStart app = AppStart.launch();
		// Menu.FIRST + 3 requests FunctionSpec; the intent is captured and the activity is built
		// from it by hand.
		shadowOf((Activity) app.main.get()).clickMenuItem(Menu.FIRST + 3);
		Intent intent = shadowOf(app.app).getNextStartedActivity();
		assertEquals(FunctionSpec.class.getName(), intent.getComponent().getClassName());
		FunctionSpec spec = Robolectric.buildActivity(FunctionSpec.class, intent).setup().get();
		assertEquals("功能说明", ((TextView) spec.findViewById(R.id.spec_header)).getText());
		int[] texts = { R.id.spec_conversion2, R.id.spec_compass2, R.id.spec_speed2, R.id.spec_myposition2, R.id.spec_his2 };
		for (int id : texts) {
			// Each section must hold more than ten characters of text.
			assertTrue(((TextView) spec.findViewById(id)).getText().length() > 10);
		}
	}

	@Test
	public void feedbackGoesToTheFeedbackService() {
		AppStart app = AppStart.launch();
		// Menu.FIRST + 2 is only checked by something being logged under the UMFeedbackService
		// tag.
		shadowOf((Activity) app.main.get()).clickMenuItem(Menu.FIRST + 2);
		assertFalse(ShadowLog.getLogsForTag("UMFeedbackService").isEmpty());
	}

	@Test
	public void backAsksAndYesQuitsSavingSettingsAndStoppingTheService() {
		AppStart app = AppStart.launch();
		MainActivity main = app.main.get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", shadowOf(dialog).getTitle());
		// The negative button keeps the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle();
		assertFalse(main.isFinishing());

		// the map tab asks too
		MyPosition map = (MyPosition) app.tab(2);
		map.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals("确认退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		GpsApplication gpsApp = GpsApplication.gpsApp;
		// Set to 1 before quitting and reset to 0 before relaunch, so reading 1 after launch shows
		// the value was saved at quit.
		gpsApp.cfg_speed_bg_value = 1;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertTrue(main.isFinishing());
		app.main.destroy();
		// With run-in-background off, quitting records a stopped service.
		assertNotNull(shadowOf(app.app).getNextStoppedService());

		gpsApp.cfg_speed_bg_value = 0;
		AppStart.launch();
		assertEquals(1, gpsApp.cfg_speed_bg_value);
	}

	@Test
	public void quitKeepsTheServiceWhenRunningInBackground() {
		AppStart app = AppStart.launch();
		// With run-in-background on, finishing records no stopped service.
		GpsApplication.gpsApp.cfg_run_onbackground_value = true;
		app.main.get().finish();
		app.main.destroy();
		assertNull(shadowOf(app.app).getNextStoppedService());
	}

	@Test
	public void offlineListShowsHotCities() {
		AppStart app = AppStart.launch();
		shadowOf((Activity) app.main.get()).clickMenuItem(Menu.FIRST + 4);
		Intent intent = shadowOf(app.app).getNextStartedActivity();
		OfflineCityList offline = Robolectric.buildActivity(OfflineCityList.class, intent).setup().get();
		ListView list = null;
		// The list appears asynchronously, so this polls up to 100 times at 10 ms, idling the
		// looper each time, until the content's first child is a ListView.
		for (int i = 0; i < 100 && list == null; i++) {
			AppStart.sleep(10);
			AppStart.idle();
			if (offline.findViewById(android.R.id.content) != null
					&& ((android.view.ViewGroup) offline.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView) {
				list = (ListView) ((android.view.ViewGroup) offline.findViewById(android.R.id.content)).getChildAt(0);
			}
		}
		// Laying out the list creates the child rows read below.
		list.layout(0, 0, 480, 800);
		// Eight city rows excluding headers; the row at child index 1 must show 北京市 with its size
		// and id.
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("北京市", ((TextView) list.getChildAt(1).findViewById(R.id.cityName)).getText());
		assertEquals("42376192", ((TextView) list.getChildAt(1).findViewById(R.id.citySize)).getText());
		assertEquals("131", ((TextView) list.getChildAt(1).findViewById(R.id.cityIDabc)).getText());
	}

	@Test
	public void demoScreensOpen() {
		AppStart.launch();
		ItemizedOverlayDemo demo = Robolectric.buildActivity(ItemizedOverlayDemo.class).setup().get();
		MapView map = demo.findViewById(R.id.bmapView);
		// The demo map opens at this centre, in micro-degrees, at zoom 17.
		assertEquals(new GeoPoint(31257277, 121501347), map.getMapCenter());
		assertEquals(17, map.getZoomLevel());
		assertNotNull(Robolectric.buildActivity(CopyDatabase.class).setup().get());
	}
}
