/*
 * Covers the route history screen. Fixes written per batch become rows in RoadLine's list, and
 * tapping a row opens ShowCurrentMap for that batch with distance, duration and previous/next
 * paging. A lock checkbox reaches the database on pause, and a confirmed long-press delete removes
 * a batch's points and summary. The second test adds the header row, locking on a scrolled list,
 * unlocking and a single-point route. Both reach the screen through openRoutes, which waits for a
 * list built off the main thread.
 */
package com.wm.powergps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.wm.powergps.app.DataOperator;
import com.wm.powergps.app.MapTools;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.R;
import com.wm.powergps.testsupport.AppStart;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoadLineTest {
	@Test
	public void routesAreListedShownLockedAndDeleted() {
		AppStart app = AppStart.launch();
		DataOperator db = new DataOperator(app.app);
		// The batch argument groups points into routes: batch 1 gets two points 20 minutes apart,
		// batch 2 three points from 09:00 to 10:15.
		db.insertLngLatInfo("gps", 1, 22.60, 114.00, 0, 0, "2012-08-08 08:00:00");
		db.insertLngLatInfo("gps", 1, 22.61, 114.00, 0, 0, "2012-08-08 08:20:00");
		db.insertLngLatInfo("gps", 2, 22.50, 114.00, 0, 0, "2012-08-09 09:00:00");
		db.insertLngLatInfo("gps", 2, 22.51, 114.00, 0, 0, "2012-08-09 09:30:00");
		db.insertLngLatInfo("gps", 2, 22.51, 114.01, 0, 0, "2012-08-09 10:15:00");

		ActivityController<RoadLine> roadCtl = openRoutes(app);
		RoadLine roadLine = roadCtl.get();
		ListView list = roadLine.listView;
		list.layout(0, 0, 480, 800);
		// Position 0 is a header row, so route n sits at position n and the subtraction counts
		// routes only.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View row2 = list.getChildAt(2);
		assertEquals("2012-08-09 09:00", ((TextView) row2.findViewById(R.id.timeinfo)).getText());
		// Duration is last time minus first: 10:15 − 09:00 = 01:15.
		assertEquals("01:15", ((TextView) row2.findViewById(R.id.duration)).getText());

		// tap the second route: its map
		list.performItemClick(row2, 2, 1);
		Intent mapIntent = shadowOf(app.app).getNextStartedActivity();
		assertEquals("2", mapIntent.getStringExtra("CurrentBatch"));
		ShowCurrentMap map = Robolectric.buildActivity(ShowCurrentMap.class, mapIntent).setup().get();
		List<GeoPoint> track = ReflectionHelpers.getField(map, "batchPointList");
		assertEquals(3, track.size());
		// Travelled distance sums both legs, straight distance joins first and last point; both
		// appear in kilometres rounded half-up to two places.
		double legs = MapTools.distance4TwoPoints(22.50, 114.00, 22.51, 114.00)
				+ MapTools.distance4TwoPoints(22.51, 114.00, 22.51, 114.01);
		double straight = MapTools.distance4TwoPoints(22.50, 114.00, 22.51, 114.01);
		String info = ((TextView) map.findViewById(R.id.bubbleContextAtMap)).getText().toString();
		assertTrue(info, info.contains("实际路程:" + Tools.round(legs / 1000, 2, BigDecimal.ROUND_HALF_UP)));
		assertTrue(info, info.contains("直线距离:" + Tools.round(straight / 1000, 2, BigDecimal.ROUND_HALF_UP)));
		assertTrue(info, info.startsWith("开始时间:2012-08-09 09:00   时长:01:15"));
		TextView progress = map.findViewById(R.id.recordProgress);
		ImageView next = map.findViewById(R.id.imgNext);
		ImageView previous = map.findViewById(R.id.imgPrevious);
		// Paging shows index/total; on the last route the next arrow is disabled with its disabled
		// drawable, on the first the previous arrow is.
		assertEquals("2/2", progress.getText());
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.next_disable, shadowOf(next.getDrawable()).getCreatedFromResId());
		previous.performClick();
		assertEquals("1/2", progress.getText());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		assertEquals(R.drawable.next_enable, shadowOf(next.getDrawable()).getCreatedFromResId());
		next.performClick();
		assertEquals("2/2", progress.getText());

		// lock the first route; the lock is stored on pause
		((CheckBox) list.getChildAt(1).findViewById(R.id.islock)).setChecked(true);
		roadCtl.pause();
		assertEquals(1, app.count("select * from locationsummary where batch=1 and islock=1"));

		// long press, 是: the second route goes with its points
		View row1 = list.getChildAt(1);
		list.getOnItemLongClickListener().onItemLongClick(list, row2, 2, 1);
		final ContextMenu.ContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(row2, 2, 1);
		// A bare RoboMenuItem has no menu info, so getMenuInfo reports position 2, the row the
		// long press named.
		roadLine.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return menuInfo;
			}
		});
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals(0, app.count("select * from locationinfo where batch=2"));
		assertEquals(0, app.count("select * from locationsummary where batch=2"));
		// Position 1 still holds the same view object, so the delete left the remaining row in
		// place.
		assertEquals(row1, list.getChildAt(1));
	}

	@Test
	public void headerRowScrolledLocksUnlockAndOnePointRoute() {
		AppStart app = AppStart.launch();
		DataOperator db = new DataOperator(app.app);
		for (int b = 1; b <= 4; b++) {
			db.insertLngLatInfo("gps", b, 22.50, 114.00, 0, 0, "2012-08-0" + b + " 08:00:00");
			db.insertLngLatInfo("gps", b, 22.51, 114.00, 0, 0, "2012-08-0" + b + " 08:30:00");
		}
		db.insertLngLatInfo("gps", 5, 22.60, 114.05, 0, 0, "2012-08-05 08:00:00");
		ActivityController<RoadLine> roadCtl = openRoutes(app);
		RoadLine roadLine = roadCtl.get();
		ListView list = roadLine.listView;
		list.layout(0, 0, 480, 800);

		// the header row: a tap opens nothing, a long press and 是 delete nothing
		shadowOf(app.app).clearNextStartedActivities();
		// Position 0 with id -1 is the header: nothing may start and the delete path must keep all
		// five routes.
		list.performItemClick(list.getChildAt(0), 0, -1);
		assertNull(shadowOf(app.app).getNextStartedActivity());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, -1);
		final ContextMenu.ContextMenuInfo headerInfo = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, -1);
		roadLine.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return headerInfo;
			}
		});
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// scrolled down to routes 3-5: route 4's lock goes to route 4
		list.setSelectionFromTop(4, 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 150);
		assertEquals(3, list.getFirstVisiblePosition());
		((CheckBox) list.getChildAt(1).findViewById(R.id.islock)).setChecked(true);
		roadCtl.pause();
		assertEquals(1, app.count("select * from locationsummary where islock=1"));
		assertEquals(1, app.count("select * from locationsummary where batch=4 and islock=1"));
		// unlocked again after the lock was stored
		roadCtl.resume();
		((CheckBox) list.getChildAt(1).findViewById(R.id.islock)).setChecked(false);
		roadCtl.pause();
		assertEquals(0, app.count("select * from locationsummary where islock=1"));

		// a route of one point: no way, centred on it; the position layer rests while paused
		list.performItemClick(list.getChildAt(2), 5, 4);
		ActivityController<ShowCurrentMap> mapCtl = Robolectric.buildActivity(ShowCurrentMap.class,
				shadowOf(app.app).getNextStartedActivity()).setup();
		ShowCurrentMap map = mapCtl.get();
		String info = ((TextView) map.findViewById(R.id.bubbleContextAtMap)).getText().toString();
		assertTrue(info, info.startsWith("开始时间:2012-08-05 08:00   时长:00:00\n实际路程:0.0        直线距离:0.0"));
		assertEquals(new GeoPoint(22600000, 114050000), ((MapView) map.findViewById(R.id.mapview)).getMapCenter());
		Object layer = ReflectionHelpers.getField(map, "mylocationOver");
		// Pausing must switch off the position layer's location and compass updates; resuming
		// turns location updates back on.
		mapCtl.pause();
		assertFalse((Boolean) ReflectionHelpers.getField(layer, "myLocationEnabled"));
		assertFalse((Boolean) ReflectionHelpers.getField(layer, "compassEnabled"));
		mapCtl.resume();
		assertTrue((Boolean) ReflectionHelpers.getField(layer, "myLocationEnabled"));
	}

	/** Menu 历史路线, then waits for the list that the loader thread hands to the screen. */
	private static ActivityController<RoadLine> openRoutes(AppStart app) {
		// Menu.FIRST opens the route history; idle() lets the click start RoadLine before its
		// intent is taken.
		shadowOf((Activity) app.main.get()).clickMenuItem(Menu.FIRST);
		AppStart.idle();
		ActivityController<RoadLine> roadCtl = Robolectric.buildActivity(RoadLine.class,
				shadowOf(app.app).getNextStartedActivity()).setup();
		// Polls up to 100 times 10 ms apart, about one second; the controller is returned even if
		// the list is still null, leaving the assertions to fail.
		for (int i = 0; i < 100 && roadCtl.get().listView == null; i++) {
			AppStart.sleep(10);
			AppStart.idle();
		}
		return roadCtl;
	}
}
