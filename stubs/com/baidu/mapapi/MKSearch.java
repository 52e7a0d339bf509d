// Stand-in for the Baidu map SDK's MKSearch: reverse geocoding only, answered from the small
// place list places.txt next to this class (name|address|lat|lng a line, UTF-8) instead of
// Baidu's servers. The answer arrives later on the main looper, as from a server.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	private static final String TAG = MKSearch.class.getSimpleName();
	private static final String PLACES_FILE = "places.txt";
	/** Places farther than this from the point are not listed in poiList. */
	static final double NEAR_METRES = 2000.0;
	static final double EARTH_RADIUS = 6378137.0;

	private BMapManager manager = null;
	private MKSearchListener listener = null;

	/** False when the manager or the listener is null. */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null || listener == null) {
			return false;
		}
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	/**
	 * Looks up the places around pt and posts listener.onGetAddrResult(info, 0) to the main
	 * looper. Returns 0 when the request is under way, -1 without init or without a point.
	 */
	public int reverseGeocode(GeoPoint pt) {
		final MKSearchListener target = listener;
		if (target == null || pt == null) {
			Log.w(TAG, "reverseGeocode without init or point");
			return -1;
		}
		final MKAddrInfo info = lookUp(pt, readPlaces());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	/** strAddr: the nearest place's address ("" with no places); poiList: those within 2000 m. */
	static MKAddrInfo lookUp(GeoPoint pt, List<MKPoiInfo> places) {
		final double[] dist = new double[places.size()];
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < places.size(); i++) {
			dist[i] = distance(pt, places.get(i).pt);
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Double.compare(dist[a], dist[b]);
			}
		});
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = order.isEmpty() ? "" : places.get(order.get(0)).address;
		ArrayList<MKPoiInfo> near = new ArrayList<MKPoiInfo>();
		for (int i : order) {
			if (dist[i] > NEAR_METRES) {
				break;
			}
			near.add(places.get(i));
		}
		info.poiList = near.isEmpty() ? null : near;
		return info;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/** Reads places.txt; blank lines, '#' lines and malformed lines are skipped. */
	private List<MKPoiInfo> readPlaces() {
		List<MKPoiInfo> places = new ArrayList<MKPoiInfo>();
		for (String[] f : DataFile.read(MKSearch.class, PLACES_FILE, 4, TAG)) {
			try {
				MKPoiInfo poi = new MKPoiInfo();
				poi.name = f[0];
				poi.address = f[1];
				poi.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[2]) * 1E6),
						(int) Math.round(Double.parseDouble(f[3]) * 1E6));
				places.add(poi);
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad coordinates: " + String.join("|", f));
			}
		}
		return places;
	}
}
