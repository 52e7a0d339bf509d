/*
 * Robolectric tests of DataOperator against the app context. They cover the max batch of an empty
 * table, deleting all but the last n routes while keeping locked ones, inserting then updating a
 * config row, and the rule that a route is listed only for a GPS batch. Each test assumes it
 * starts with empty tables.
 */
package com.wm.powergps.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The storage rules that recording and the route list rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataOperatorTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DataOperator db = new DataOperator(context);

	@Test
	public void maxBatchOfEmptyTableIsZero() {
		// An empty table reports batch 0.
		assertEquals(0, db.getMaxBatchID(context));
	}

	@Test
	public void deleteBeforeNroadKeepsLockedRoutesFirst() {
		// Five batches with two GPS points each, ten rows in all.
		for (int batch = 1; batch <= 5; batch++) {
			db.insertLngLatInfo("gps", batch, 22.5, 114.0, 0, 0, "2012-08-08 08:0" + batch + ":00");
			db.insertLngLatInfo("gps", batch, 22.6, 114.0, 0, 0, "2012-08-08 08:1" + batch + ":00");
		}
		db.updateIsLock("2", "");
		// Keeping two routes with batch 2 locked leaves batch 2 and the newest batch 5, listed in
		// that order, with their 2 + 2 = 4 points.
		db.deleteBeforeNroad(2);
		List<Integer> kept = new ArrayList<Integer>();
		for (LocationInfo info : db.getRoadLineList(context)) {
			kept.add(info.getBatch());
		}
		assertEquals(List.of(2, 5), kept);
		ArrayList<LatLngInfo> points = db.getLatLngRecord(context);
		assertEquals(4, points.size());
	}

	@Test
	public void saveConfigInsertsThenUpdates() {
		// With no config rows the result is null, not an empty map.
		assertNull(db.getConfig());
		// Saving an int and then a string under the same name updates the one row, leaving a
		// single entry "4".
		db.saveConfig("compass_scheme", 2);
		db.saveConfig("compass_scheme", "4");
		assertEquals("4", db.getConfig().get("compass_scheme"));
		assertEquals(1, db.getConfig().size());
	}

	@Test
	public void roadLineListNeedsGpsStartAndEnd() {
		// Network-only batch 1 is not listed. Batch 2 shows its start time to the minute, and its
		// duration from 09:00:00 to 10:30:59 shows as 01:30 with the seconds dropped.
		db.insertLngLatInfo("network", 1, 22.5, 114.0, 0, 0, "2012-08-08 08:00:00");
		db.insertLngLatInfo("gps", 2, 22.5, 114.0, 0, 0, "2012-08-08 09:00:00");
		db.insertLngLatInfo("gps", 2, 22.6, 114.0, 0, 0, "2012-08-08 10:30:59");
		List<LocationInfo> routes = db.getRoadLineList(context);
		assertEquals(1, routes.size());
		assertEquals(2, routes.get(0).getBatch());
		assertEquals("2012-08-08 09:00", routes.get(0).getInfotime());
		assertEquals("01:30", routes.get(0).getDurationTimeShow());
	}
}
