/*
 * Manages the app's SQLite schema through SQLiteOpenHelper: onCreate builds the locationinfo,
 * config and locationsummary tables, onUpgrade drops and rebuilds them, and checkTableIsExist lets
 * callers confirm a table and create it on demand. The constructors all funnel into the
 * four-argument one, so a helper built with only a name opens at version 1 with the default cursor
 * factory. Each method catches the database exception and logs it instead of throwing, so callers
 * learn of failures only through return values or the log.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Version passed by the two-argument constructor; a higher number than the stored one makes
	 * the framework call onUpgrade, which wipes the tables below.
	 */
	private static int VERSION = 1;// 数据库版本
	private String tag = DatabaseHelper.class.getSimpleName();
	private String createConfigSQL = "create table if not exists  config(id INTEGER PRIMARY KEY AUTOINCREMENT , cfg_name  varchar(50),cfg_value varchar(20),cfg_status varchar(20)  )";//配置信息
	/**
	 * infotime is filled with local time by SQLite when an insert leaves it out.
	 */
	private String createLocationInfoSQL = "create table if not exists  locationinfo(id INTEGER PRIMARY KEY AUTOINCREMENT ,type varchar(20),batch int,infotime timestamp default (datetime('now', 'localtime')), latitude float,longitude float,distance float,speed float, placename varchar(50))";
	/**
	 * batch is the primary key here, so each batch has at most one summary row.
	 */
	private String createLocSmySQL = "create table if not exists  locationsummary(batch int  PRIMARY KEY ,netstart timestamp , netend timestamp ,gpsstart timestamp ,gpsend ,netduration timestamp ,gpsduration timestamp ,islock boolean)";
    private String createRemindSQL = "create table if not exists  locationremind(id INTEGER PRIMARY KEY AUTOINCREMENT ,createtime timestamp default (datetime('now', 'localtime')), latitude float,longitude float timestamp , distance float, frequency varchar(50),sound varchar(50),remindtimes int,isenable boolean )";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}
	
	public DatabaseHelper(Context context, String name,int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three statements run in order; if one throws, the ones after it are skipped and only
		// a log line shows it.
		try{	
			System.out.println("create db");
			db.execSQL(createLocationInfoSQL);			
			db.execSQL(createConfigSQL);		
			db.execSQL(createLocSmySQL);
		}catch(SQLiteException exception){
			Log.e(tag,"database operator at onCreate database method error::"+exception.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{		
			System.out.println("upgrade");
			// Upgrading keeps no data: each table is dropped and recreated from its create
			// statement whatever oldVersion and newVersion are.
			db.execSQL("drop table  if  exists  locationinfo; ");
			db.execSQL(createLocationInfoSQL);
			db.execSQL("drop table  if exists config;");
			db.execSQL(createConfigSQL);
			db.execSQL("drop table if exists locationsummary;");
			db.execSQL(createLocSmySQL);
		}catch(SQLiteException exception){
			Log.e(tag,"database operator at onUpgrade database method error:"+exception.getMessage());
		}
	}
	
	/**
	 * 
	 * @param db
	 * @param tablename
	 * @param isCreatedTable  检查表是不是存在，如果不存在并且isCreatedTable为true则创建表
	 * @return
	 */
	public boolean checkTableIsExist(SQLiteDatabase db, String tablename,boolean isCreatedTable) {
		boolean isExist = false;
		try {		
			// The name is bound as a parameter and matched only against sqlite_master entries of
			// type table, so a view or index of that name does not count.
			Cursor cursor = db.rawQuery("select * from sqlite_master where type='table' and name=?", new String[] { tablename });
			if (cursor != null) {
				// table already exists
				if (cursor.getCount() > 0) {
					isExist = true;
				}else{
					//table doesn't exists
					if(isCreatedTable){
						// A name other than the three known tables runs no statement and reports
						// false.
						isExist = createTable(db, tablename);
					}
				}
			}
			cursor.close();
		}catch(SQLiteException exception){
			Log.e(tag,"database operator at checkTableIsExist method error:"+exception.getMessage());
		}	
		return isExist;
	}
	public boolean checkTableIsExist(SQLiteDatabase db, String tablename) {
		boolean isExist=false;
		try {	
			// Always asks for creation, so a missing known table is built on the spot.
			isExist = checkTableIsExist(db, tablename, true);
		}catch(SQLiteException exception){
			Log.e(tag,"database operator at checkTableIsExist method error:"+exception.getMessage());
		}	
		return isExist;
	}

	private boolean createTable(SQLiteDatabase db, String tablename) {	
		boolean isExist;
		try {
			// Names are trimmed and compared without case, so " Config " selects the config
			// statement.
			if (tablename.trim().equalsIgnoreCase("locationinfo")){
				db.execSQL(createLocationInfoSQL);
			}else if(tablename.trim().equalsIgnoreCase("config")){
				db.execSQL(createConfigSQL);			
			}else if(tablename.trim().equalsIgnoreCase("locationsummary")){
				db.execSQL(createLocSmySQL);			
			}else{
				return false;
			}
			isExist=true;		
		}catch (Exception exception) {
				isExist=false;
				Log.e(tag,"database operator at createTable method error:"+exception.getMessage());
		}
		return isExist;
	}
}
