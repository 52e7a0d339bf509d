/*
 * Wraps the app's SQLite database for recorded routes. Each location fix goes into locationinfo,
 * and a per-batch locationsummary row tracks the first and last GPS or network timestamps plus a
 * lock flag; a config table holds name/value settings. Most public methods open the database, run
 * their SQL and close it again, with isopen making repeated open or close calls no-ops. The
 * summary helpers saveLocationsummary, insertLocationsummary, updateLocationsummary and
 * checkBatchSummaryIsExist never open it themselves and rely on a caller such as insertLngLatInfo.
 * SQLite errors are logged and swallowed, so callers see defaults such as null or false.
 */
package com.wm.powergps.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataOperator {
	private String tag = DataOperator.class.getSimpleName();
	/**
	 * Name and version passed to DatabaseHelper on every open.
	 */
	private int APP_DB_VERSION = 6;
	private String APP_DB_NAME = "roaddb";
	/**
	 * Cached highest batch number; -1 means not loaded, and getMaxBatchID queries the database
	 * only while it holds -1. setMaxBatchID lets callers advance it without a query.
	 */
	private int maxBatchID = -1;
	private SQLiteDatabase database = null;
	private DatabaseHelper dbHelper = null;
	/**
	 * Set only after the helper has returned a database; open and close check it first.
	 */
	private boolean isopen = false;
	private Context _content = null;
	private final int LOCAL_TIME_PARA = 28800000;

	public DataOperator(Context context){
		_content = context;
	}
	
	public void setMaxBatchID(int maxBatchID) {
		this.maxBatchID = maxBatchID;
	}

	/**
	 * 开启数据库 isReadOnlyOpen true or false 分别调用SQLiteDatabase的
	 * getReadableDatabase 和 getWritableDatabase
	 * 
	 * @param isReadOnlyOpen
	 *            false
	 */
	public void open(boolean isReadOnlyOpen) {
		if (!isopen) {
			// A new helper is built on every real open; if getting the database throws, isopen
			// stays false and database keeps its old value, which is null after a close.
			dbHelper = new DatabaseHelper(_content, APP_DB_NAME,null, APP_DB_VERSION);
			try {
				if (isReadOnlyOpen == true) {
					database = dbHelper.getReadableDatabase();
				} else {
					database = dbHelper.getWritableDatabase();
				}
				isopen = true;
			} catch (SQLiteException e) {
				isopen = false;
				Log.e(tag, "open database error:" + e.getMessage());
			}
		}
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// Writable mode, which every other method in this class uses.
		open(false);
	}
	/**
	 * 关闭数据库
	 */
	public void close() {
		if (isopen) {
			try {
				this.database.close();
				database = null;
			} catch (SQLiteException e) {
				Log.e(tag, "close database error:" + e.getMessage());
			}
			// Cleared even when closing throws, so the next open builds a fresh helper.
			isopen = false;
		}
	}

	/**
	 * 查询数据库中最新的batchID号
	 * 
	 * @return int
	 */
	public int getMaxBatchID(Context _content) {
		// Only a call that finds -1 reaches the database; a query error resets the cache to -1 so
		// a later call tries again. The method closes the database when done.
		if (this.maxBatchID == -1) {
			this.open();
			try {
				Cursor c = this.database.rawQuery("select max(batch) as maxbatchid from locationsummary", new String[] {});
				// A missing cursor or no rows sets the cache to 1; otherwise it takes the largest
				// batch in locationsummary.
				if (c == null || c.getCount() <= 0) {
					this.maxBatchID = 1;
				} else {
					c.moveToFirst();
					int maxBatchIDColumnIndex = c.getColumnIndex("maxbatchid");
					this.maxBatchID = c.getInt(maxBatchIDColumnIndex);
				}
				c.close();
			} catch (SQLiteException e) {
				this.maxBatchID = -1;
				Log.e(tag,"database operator at getMaxBatchID method error:"+ e.getMessage());
			} finally {
				this.close();
			}
		}

		return this.maxBatchID;
	}

	/**
	 * 插入<u>经纬度</u>信息
	 * 
	 * @param locType
	 *            java.lang.String
	 * @param batch
	 *            int
	 * @param lat
	 *            double
	 * @param lgl
	 *            double
	 * @param distance
	 *            double
	 * @param speed
	 *            double
	 * @param recordTime
	 *            java.lang.String
	 * @return na.
	 */
	public void insertLngLatInfo(String locType, int batch, double lat,
			double lgl, double distance, double speed, String recordTime) {
		// Place name is always stored empty here.
		String placename = "";
		this.open();
		ContentValues values = new ContentValues();
		values.put("type", locType);
		values.put("batch", batch);
		values.put("infotime", recordTime);
		values.put("latitude", lat);
		values.put("longitude", lgl);
		values.put("distance", distance);
		values.put("speed", speed);
		values.put("placename", placename);

		// The row insert and the summary update share this one open connection;
		// saveLocationsummary does not open the database itself, so it must run before close.
		try {
			this.database.insert("locationinfo", null, values);
			this.saveLocationsummary(batch, recordTime, locType);
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at insertLngLatInfo method error:"+ e.getMessage());
		}
		this.close();
	}

	/**
	 * broadcast中没有传入定位记录类型，保存汇总路线信息时需要判断开始时间是GPS还是Networks
	 * 
	 * @param batch
	 *            int
	 * @param locType
	 *            java.lang.String
	 * @param recordTime
	 *            na.
	 */
	public void saveLocationsummary(int batch, String recordTime, String locType) {
		// Needs an already open database. For batch 5 with no summary row, the row (5, islock 0)
		// is inserted first, then its start and end columns are filled from recordTime.
		try {
			boolean isExist = false;
			isExist = this.checkBatchSummaryIsExist(batch);
			if (isExist == false) {
				this.insertLocationsummary(batch);
			}
			this.updateLocationsummary(batch, recordTime, locType);
		} catch (SQLiteException e) {
			Log.e(tag,"database operator at saveLocationsummary(String,String) method error:"+ e.getMessage());
		}
	}

	/**
	 * 新增路线摘要信息
	 * 
	 * @param batch
	 *            int
	 */
	public void insertLocationsummary(int batch) {
		// The int batch is concatenated into the SQL; a new route always starts unlocked.
		String sqlStr = "  insert into locationsummary (batch,islock) values ("+ String.valueOf(batch) +",0)";
		try {
			this.database.execSQL(sqlStr);
		} catch (SQLiteException e) {
			Log.e(tag,"database operator at insertLocationsummary method error:"+ e.getMessage());
		}
	}

	/**
	 * 更新路线摘要信息
	 * 
	 * @param batch
	 *            int
	 * @param recordTime
	 *            java.lang.String
	 * @param locType
	 *            java.lang.String
	 */
	public void updateLocationsummary(int batch, String recordTime, String locType) {
		try {
			String sqlStr = "";
			// locType must be non-null, and anything other than exactly "network" counts as GPS.
			// The start column is written only while still null, so it keeps the batch's first
			// timestamp, while the end column is overwritten each time: fixes at 10:00 and 10:05
			// leave start 10:00 and end 10:05.
			if (!locType.equals("network")) {
				sqlStr = " update locationsummary set gpsstart = ? where batch= " + String.valueOf(batch)+ " and gpsstart is null";
				this.database.execSQL(sqlStr, new Object[] { recordTime });
				sqlStr = " update locationsummary set gpsend = ? where batch= " + String.valueOf(batch);
				this.database.execSQL(sqlStr, new Object[] { recordTime });
			} else {
				sqlStr = " update locationsummary set netstart = ? where batch= " + String.valueOf(batch)+ " and netstart is null";
				this.database.execSQL(sqlStr, new Object[] { recordTime });
				sqlStr = " update locationsummary set netend = ? where batch= " + String.valueOf(batch);
				this.database.execSQL(sqlStr, new Object[] { recordTime });
			}
		} catch (SQLiteException e) {
			Log.e(tag,"database operator at updateLocationsummary method error:"+ e.getMessage());
		}
	}
	/**
	 * 锁定或取消锁定列表中的记录
	 * 
	 * @param batchCheckStr
	 *            java.lang.String
	 * @param batchUnCheckStr
	 *            java.lang.String
	 */
	public void updateIsLock(String batchCheckStr, String batchUnCheckStr) {
		// Both strings are placed inside IN (...) as comma-separated batch numbers, so "3,7" locks
		// batches 3 and 7.
		String sqlStr1 = "update locationsummary set islock=1 where batch in ("+ batchCheckStr + ")";
		String sqlStr2 = "update locationsummary set islock=0 where batch in ("+ batchUnCheckStr + ")";
		try {
			if (batchCheckStr != "") {
				this.open();
				this.database.execSQL(sqlStr1);
				this.close();
			}

			if (batchUnCheckStr != "") {
				this.open();
				this.database.execSQL(sqlStr2);
				this.close();
			}
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at updateIsLock method error:"+e.getMessage());
		} finally {
			// close does nothing once isopen is false, so this only matters when execSQL threw and
			// left the database open.
			this.close();
		}
	}

	/**
	 * 插入配置参数
	 * 
	 * @param cfg_name
	 *            java.lang.String
	 * @param cfg_value
	 *            java.lang.String
	 */
	public void insertConfig(String cfg_name, String cfg_value) {
		this.open();
		ContentValues values = new ContentValues();
		values.put("cfg_name", cfg_name);
		values.put("cfg_value", cfg_value);
		try {
			this.database.insert("config", null, values);
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at insertConfig method error:"+ e.getMessage());
		} finally {
			this.close();
		}
	}

	/**
	 * 更新配置参数
	 * 
	 * @param cfg_name
	 *            java.lang.String
	 * @param cfg_value
	 *            java.lang.String
	 */
	public void updateConfig(String cfg_name, String cfg_value) {
		this.open();
		try {
			String sqlstr = "update config set cfg_value=? where cfg_name=?";
			// Changes nothing when no row has this name; saveConfig checks existence first and
			// inserts in that case.
			this.database.execSQL(sqlstr, new String[] { cfg_value, cfg_name });
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at updateConfig method error:"+ e.getMessage());
		} finally {
			this.close();
		}
	}

	/**
	 * 只保留最新的 N次路线(锁定的优先),其余路线连同轨迹数据一并删除
	 * 
	 * @param previous_N
	 *            int
	 */
	public void deleteBeforeNroad(int previous_N) {
		// Keeps the previous_N batches that sort first by islock descending then batch descending,
		// so locked routes outrank newer unlocked ones: with N=2, locked batch 3 and unlocked 8
		// and 9, batches 3 and 9 stay.
		String sql1 = " delete from locationsummary where batch not in (select distinct batch from locationsummary order by islock desc,batch desc " + " limit 0," + previous_N + ") ";
		String sql2 = " delete from locationinfo where batch not in (select distinct batch from locationsummary order by islock desc,batch desc " + " limit 0," + previous_N + ") ";

		this.open();
		try {
			// Summary rows go first, so the second subquery sees only the kept batches and removes
			// every locationinfo row without a remaining summary, including fixes from batches
			// that never had one.
			this.database.execSQL(sql1);
			this.database.execSQL(sql2);
		} catch (SQLiteException e) {
			Log.e(tag,"database operator at deleteBeforeNroad method error:"+ e.getMessage());
		} finally {
			this.close();
		}
	}

	/**
	 * 删除选中的路线,含轨迹数据在内
	 * 
	 * @param batchID
	 *            int
	 */
	public void deleteRoadLine(int batchID) {
		this.open();
		try {
			// Both deletes run in one open session with no transaction, so an error after the
			// first leaves the summary row in place.
			this.database.execSQL("delete from locationinfo where batch=? ",new String[] { String.valueOf(batchID) });
			this.database.execSQL("delete from locationsummary where batch=? ",new String[] { String.valueOf(batchID) });
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at deleteRoadLine method error:"+ e.getMessage());
		} finally {
			this.close();
		}
	}

	/**
	 * 校验配置记录是否存在
	 * 
	 * @param name
	 *            java.lang.String
	 * @return boolean
	 */
	public boolean checkConfigRecordIsExist(String name) {
		boolean isExist = false;
		this.open();
		try {
			// Opens and closes its own connection, so a saveConfig call opens the database
			// separately for each step.
			Cursor cursor = this.database.rawQuery("select * from config where cfg_name=?", new String[] { name });
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at checkConfigRecordIsExist method error:"+ e.getMessage());
		} finally {
			this.close();
		}

		return isExist;
	}

	/**
	 * 校验路线摘要是否存在
	 * 
	 * @param batch
	 *            int
	 * @return boolean
	 */
	public boolean checkBatchSummaryIsExist(int batch) {
		boolean isExist = false;
		try {

			// Uses the connection the caller already opened; true when at least one summary row
			// has this batch, false when none does or the query fails.
			Cursor cursor = this.database.rawQuery("select * from locationsummary where batch=?", new String[] { String.valueOf(batch) });
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at locationsummary method error:"+ e.getMessage());
		}
		return isExist;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tablename
	 *            java.lang.String
	 * @return boolean
	 */
	public boolean checkTableIsExist(String tablename) {
		boolean isExist = false;
		this.open();
		try {
			// Delegates to DatabaseHelper with the open database; an SQLiteException there yields
			// false.
			isExist = this.dbHelper.checkTableIsExist(this.database, tablename);
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at checkTableIsExist method error:"
					+ e.getMessage());
		} finally {
			this.close();
		}
		return isExist;
	}

	/**
	 * 保存配置参数到数据库
	 * 
	 * @param cfg_name
	 *            java.lang.String
	 * @param cfg_value
	 *            java.lang.String
	 */
	public void saveConfig(String cfg_name, String cfg_value) {
		try {
			// When the config table is absent nothing is saved and nothing is reported.
			boolean flag = this.checkTableIsExist("config");
			if (flag) {
				flag = this.checkConfigRecordIsExist(cfg_name);
				if (flag == true) {
					this.updateConfig(cfg_name, cfg_value);
				} else {
					this.insertConfig(cfg_name, cfg_value);
				}
			}
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at saveConfig(String,String) method error:"+ e.getMessage());
		}
	}

	/**
	 * 保存配置参数到数据库
	 * 
	 * @param cfg_name
	 *            java.lang.String
	 * @param cfg_value
	 *            int
	 */
	public void saveConfig(String cfg_name, int cfg_value) {
		try {
			// Stores the number as its decimal text, so 30 becomes "30".
			this.saveConfig(cfg_name, String.valueOf(cfg_value));
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at saveConfig(String,int) method error:"+ e.getMessage());
		}
	}

	/**
	 * 获取配置参数
	 * 
	 * @return HashMap<String,String>
	 */
	public HashMap<String, String> getConfig() {
		// Stays null when the table is empty or the query fails, so callers must handle null
		// rather than an empty map; a repeated cfg_name keeps the last row's value.
		HashMap<String, String> _cfg_hash = null;
		this.open();
		try {
			Cursor cursor = this.database.rawQuery("select * from config ",null);
			if (cursor != null && cursor.getCount() > 0) {
				_cfg_hash = new HashMap<String, String>();
				cursor.moveToFirst();
				do {
					_cfg_hash.put(cursor.getString(cursor.getColumnIndex("cfg_name")), 
									cursor.getString(cursor.getColumnIndex("cfg_value")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at getConfig method error:"+ e.getMessage());
		} finally {
			this.close();
		}
		return _cfg_hash;
	}

	/**
	 * 根据日期字符串,返回日期对象
	 * 
	 * @param pattern
	 *            如 yyyy-MM-dd HH:mm:ss
	 * @param value
	 *            如 2012-08-08 08:08:08
	 * @return
	 */
	public Date parseDate(String pattern, String value) {
		Date date_ret = null;
		if (value != null) {
			// A null pattern falls back to this default; a null value or an unparseable string
			// yields null.
			String s_pattern = (pattern == null) ? "yyyy-MM-dd HH:mm:ss": pattern;

			SimpleDateFormat sdf = new SimpleDateFormat(s_pattern);
			try {
				date_ret = sdf.parse(value);
			} catch (ParseException dpe) {
				Log.e(tag, "parseDate error:" + dpe.getMessage());
			}
		}

		return date_ret;
	}

	/**
	 * 获取路线摘要列表
	 * 
	 * @param _content
	 *            na.
	 * @return List< LocationInfo >
	 */
	public List<LocationInfo> getRoadLineList(Context _content) {
		List<LocationInfo> road_line_list = null;

		// Only batches with both GPS timestamps are listed, so network-only routes are left out.
		// Duration is the difference in whole seconds via julianday: start 10:00:00 and end
		// 10:05:30 give 330.
		String strSql = " select  batch,gpsstart,gpsend,round((julianday(gpsend)-julianday(gpsstart))*24*60*60) as duration"+ ",islock from locationsummary where gpsend is not null and gpsstart is not null; ";
		this.open();

		try {
			Cursor c = this.database.rawQuery(strSql, null);

			if (c != null && c.getCount() > 0) {
				road_line_list = new ArrayList<LocationInfo>();
				c.moveToFirst();

				do {
					LocationInfo pLocateinfo = new LocationInfo();
					int batchColumnIndex = c.getColumnIndex("batch");
					int startColumnIndex = c.getColumnIndex("gpsstart");
					int durationColumnIndex = c.getColumnIndex("duration");
					int isLockColumnIndex = c.getColumnIndex("islock");

					int batch = c.getInt(batchColumnIndex);
					pLocateinfo.setBatch(batch);
					String startTime = c.getString(startColumnIndex);
					
					//convert startTime to startShowTime
					String startShowTime = startTime;
					// Drops the last three characters, turning "10:05:30" into "10:05"; strings of
					// three characters or fewer stay as they are.
					if(startShowTime.length()>3){
						startShowTime = startShowTime.substring(0,startShowTime.length()-3);
					}
					pLocateinfo.setInfotime(startShowTime);
					
					int duration = c.getInt(durationColumnIndex);
					pLocateinfo.setDuration(duration);
					// The raw seconds are kept as well as this HH:mm display text.
					DifferentTime dt = new DifferentTime(duration,"HH:mm");
					pLocateinfo.setDurationTimeShow(dt.getFormatTime_EN());
					int islock = c.getInt(isLockColumnIndex);
					boolean isLock = false;
					// Any islock value other than 1 reads as unlocked.
					if(islock == 1){
						isLock = true;
					}
					pLocateinfo.setIslock(isLock);
					road_line_list.add(pLocateinfo);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at getRoadLineList method error:"+ e.getMessage());
		} finally {
			this.close();
		}

		// Null, not an empty list, when no batch qualifies or the query fails.
		return road_line_list;

	}

	/**
	 * 获取所有GPS定位点信息,按路线和时间排序
	 * 
	 * @param _content
	 *            na.
	 * @return ArrayList<LatLngInfo>
	 */
	public ArrayList getLatLngRecord(Context _content) {
		ArrayList<LatLngInfo> latLngInfo = null;
		this.open();
		try {
			// Only fixes whose type is exactly 'gps', grouped by batch and in time order within
			// each; infotime sorts as text, so the order is chronological only while all values
			// share one fixed-width format.
			String queryString =" select * from locationinfo where type='gps' order by batch asc,infotime asc; ";
			Cursor c = this.database.rawQuery(queryString, null);
			// Created before reading, so no rows gives an empty list; an exception from rawQuery
			// still leaves null.
			latLngInfo = new ArrayList<LatLngInfo>();
			if (c != null && c.getCount() > 0) {
				int idColumnindex = 0;
				int typeColumnindex = 0;
				int batchColumnindex = 0;
				int latitudeColumnindex = 0;
				int longitudeColumnindex = 0;
				int localinfotimeColumnindex = 0;
				
				c.moveToFirst();

				do {
					LatLngInfo ll_data = new LatLngInfo();

					idColumnindex = c.getColumnIndex("id");

					ll_data.setId(c.getInt(idColumnindex));
					typeColumnindex = c.getColumnIndex("type");
					ll_data.setType(c.getString(typeColumnindex));
					batchColumnindex = c.getColumnIndex("batch");
					ll_data.setBatch(c.getInt(batchColumnindex));
					latitudeColumnindex = c.getColumnIndex("latitude");
					ll_data.setLatitude(c.getDouble(latitudeColumnindex));
					longitudeColumnindex = c.getColumnIndex("longitude");
					ll_data.setLongtitude(c.getDouble(longitudeColumnindex));

					localinfotimeColumnindex = c.getColumnIndex("infotime");
					ll_data.setInfotime(c.getString(localinfotimeColumnindex));

					latLngInfo.add(ll_data);

				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLiteException e) {
			Log.e(tag, "database operator at getLatLngRecord method error:"+ e.getMessage());
		} finally {
			this.close();
		}
		return latLngInfo;
	}
	
	/**
	 * 获取最后一条定位记录的坐标
	 * 
	 * @param _content na.
	 * @return GeoPoint
	 */
	public GeoPoint getLastGeoPoint(Context _content){
		open();
		GeoPoint gp=null;
		try{
			// The row with the highest id, of any type, counts as the latest fix; degrees are
			// scaled by one million as in BroadcastInfo.getGeoPoint, and an empty table gives
			// null.
			Cursor c = database.rawQuery(" select * from locationinfo order by id desc limit 0,1 ", null);
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				gp = new GeoPoint(
						(int)(c.getDouble(c.getColumnIndex("latitude")) * 1E6),
						(int)(c.getDouble(c.getColumnIndex("longitude")) * 1E6));
			}
			c.close();
		}catch(SQLiteException se){
			Log.e(tag, "database operator at getLastGeoPoint method error:"+ se.getMessage());
		}finally{
			close();
		}
		return gp;
	}
	
}
