// Stand-in for the Baidu map SDK's MKOfflineMap: offline map management, here only the hot
// city list, read from hotcities.txt next to this class (id|name|size in bytes a line, UTF-8).
package com.baidu.mapapi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
		InputStream in = MKOfflineMap.class.getResourceAsStream(HOT_CITIES_FILE);
		if (in == null) {
			Log.w(TAG, HOT_CITIES_FILE + " not found");
			return records;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				if (f.length != 3) {
					Log.w(TAG, "bad line: " + line);
					continue;
				}
				try {
					MKOLSearchRecord record = new MKOLSearchRecord();
					record.cityID = Integer.parseInt(f[0].trim());
					record.cityName = f[1].trim();
					record.size = Integer.parseInt(f[2].trim());
					records.add(record);
				} catch (NumberFormatException e) {
					Log.w(TAG, "bad numbers: " + line);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + HOT_CITIES_FILE + ": " + e.getMessage());
			records.clear();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
		return records;
	}
}
