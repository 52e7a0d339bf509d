/*
 * Drives the position map tab. A gps fix recentres the map, and the position icon opens a bubble
 * listing the nearest places, which is also kept in GpsApplication.currentAddress. The bubble
 * follows a drag that starts on it but not one that starts on the map, and the share menu item
 * puts the address and a map link on the clipboard and into an SMS intent. A fix far from all
 * known places makes the bubble show the network-failure text.
 */
package com.wm.powergps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;
import com.wm.powergps.testsupport.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPositionTest {
	@Test
	public void mapFollowsFixAndBubbleShowsNearestPlacesAndShare() {
		AppStart app = AppStart.launch();
		MyPosition map = (MyPosition) app.tab(2);
		MapView mapView = map.findViewById(R.id.mapview);

		// 深圳市民中心
		app.fix("gps", 22.5431, 114.0579);
		// GeoPoint holds microdegrees: 22.5431 × 1E6 = 22543100 and 114.0579 × 1E6 = 114057900,
		// compared exactly by equals.
		assertEquals(new GeoPoint(22543100, 114057900), mapView.getMapCenter());

		map.findViewById(R.id.my_position_icon).performClick();
		// Runs only the next queued main-looper task, enough for the bubble and its title; the
		// address text is checked only after idle() drains the rest.
		shadowOf(Looper.getMainLooper()).runOneTask();
		View bubble = findBubble(mapView);
		assertEquals("位置信息", ((TextView) bubble.findViewById(R.id.bubbleTitleAtMap)).getText());
		AppStart.idle();
		String address = "1)深圳市民中心,深圳市福田区福中三路\n2)深圳会展中心,深圳市福田区福华三路111号";
		assertEquals(address, ((TextView) bubble.findViewById(R.id.bubbleContextAtMap)).getText().toString());
		assertEquals(address, GpsApplication.gpsApp.currentAddress);

		// dragging puts the bubble under the finger, below the status bar and the tabs
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		MapView.LayoutParams params = (MapView.LayoutParams) bubble.getLayoutParams();
		// The finger went down at x=10 inside the bubble and moved to 200, so the left edge lands
		// at 200 − 10 = 190; y is 300 − 5 less the status-bar and tab heights, turning screen into
		// map coordinates.
		assertEquals(190, params.x);
		assertEquals(295 - GpsApplication.gpsApp.StatusBarHeight - GpsApplication.gpsApp.TabHeight, params.y);
		// panning the map elsewhere leaves it there
		map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 20, 700, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 40, 720, 0));
		params = (MapView.LayoutParams) bubble.getLayoutParams();
		// A drag that starts on the map rather than on the bubble must leave x at 190.
		assertEquals(190, params.x);

		// 地址分享: clipboard and the SMS intent
		shadowOf((Activity) map).clickMenuItem(11);
		String shared = address + "\nhttp://www.google.com/maps?language=zh-CN&mrt=loc&q=22.5431,114.0579";
		ClipboardManager clip = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shared, clip.getText().toString());
		Intent sms = shadowOf(app.app).getNextStartedActivity();
		assertEquals("smsto:", sms.getData().toString());
		assertEquals(shared, sms.getStringExtra("sms_body"));

		// far from every place of the data: the network text
		app.fix("gps", 10.5, 10.5);
		map.findViewById(R.id.my_position_icon).performClick();
		AppStart.idle();
		assertEquals("网络问题，不能查到当前地址信息", ((TextView) bubble.findViewById(R.id.bubbleContextAtMap)).getText());
		assertTrue(bubble.getVisibility() == View.VISIBLE);
	}

	/**
	 * Returns the first map child with id popLayout and fails the test instead of returning null
	 * when there is none.
	 */
	static View findBubble(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).getId() == R.id.popLayout) return mapView.getChildAt(i);
		}
		throw new AssertionError("no bubble on the map");
	}
}
