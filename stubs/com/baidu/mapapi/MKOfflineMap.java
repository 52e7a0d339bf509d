// Stand-in for the Baidu map SDK's MKOfflineMap: offline map management, here only the hot
// city list, read from hotcities.txt next to this class (id|name|size in bytes a line, UTF-8).
package com.baidu.mapapi;

import android.util.Log;

import java.util.ArrayList;

public class MKOfflineMap {
	private static final String TAG = MKOfflineMap.class.getSimpleName();
	private static final String HOT_CITIES_FILE = "hotcities.txt";

	private BMapManager manager = null;
	private MKOfflineMapListener listener = null;

	/** False when the manager is null. */
	public boolean init(BMapManager manager, MKOfflineMapListener listener) {
		if (manager == null) {
			return false;
		}
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	/**
	 * The hot cities in file order; an empty list when the file cannot be read. Blank, '#' and
	 * malformed lines are skipped.
	 */
	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (String[] f : DataFile.read(MKOfflineMap.class, HOT_CITIES_FILE, 3, TAG)) {
			try {
				MKOLSearchRecord record = new MKOLSearchRecord();
				record.cityID = Integer.parseInt(f[0]);
				record.cityName = f[1];
				record.size = Integer.parseInt(f[2]);
				records.add(record);
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad numbers: " + String.join("|", f));
			}
		}
		return records;
	}
}
