/*
 * Writes one location sample to the database on its own thread: run rounds latitude, longitude,
 * distance and speed to six decimals half-up, stamps the current time as yyyy-MM-dd HH:mm:ss and
 * hands the row to DataOperator. Callers must call start; calling run directly does the insert on
 * the caller's thread. Any exception is logged under MainActivity's name and the row is not
 * written.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.util.Log;

import com.wm.powergps.main.MainActivity;

import java.math.BigDecimal;

public class InsertRecordIntoDatabase extends Thread{
	private BroadcastInfo bci;
	private String simpleClassName=MainActivity.class.getSimpleName();
	private Context context;
	public InsertRecordIntoDatabase(Context _context,BroadcastInfo _bci){
		this.bci=_bci;
		this.context=_context;
	}
	public void run(){
		int _batch=bci.batch;
		String _type=bci.locationType;

		double _destLat=Tools.round(bci.latitude, 6, BigDecimal.ROUND_HALF_UP);
		double _destLng=Tools.round(bci.longitude, 6, BigDecimal.ROUND_HALF_UP);
		double _totalDistance=Tools.round(bci.distance, 6, BigDecimal.ROUND_HALF_UP);
		double _speed=Tools.round(bci.speed, 6, BigDecimal.ROUND_HALF_UP);
		try {
			DataOperator dataOperator = new DataOperator(context);
			String _infotime = Tools.systemTime("yyyy-MM-dd HH:mm:ss");
			dataOperator.insertLngLatInfo(_type,_batch, _destLat, _destLng,
					_totalDistance, _speed, _infotime);
		} catch (Exception exception) {
			Log.e(simpleClassName, "insert record at InsertRecordIntoDatabase methond error:"
							+ exception.getMessage());
		}
	}
}
