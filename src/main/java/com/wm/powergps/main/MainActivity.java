/*
 * Hosts three tab screens (compass, speed, my position) in a TabHost. It records screen size, tab
 * height and status bar height in the shared GpsApplication, and holds a screen-bright wake lock
 * for the activity's life. It also sets up Umeng feedback and analytics. The options menu opens
 * other screens, and the back key asks before finishing. On destroy it stops PowerGpsService
 * unless background running is configured, releases the wake lock, and writes changed config
 * values through DataOperator, keeping gpsApp.cfg_hash in step.
 */
package com.wm.powergps.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.wm.powergps.app.DataOperator;
import com.wm.powergps.app.PowerGpsService;
import com.wm.powergps.compass.CompassActivity;
import com.wm.powergps.handbook.FunctionSpec;
import com.wm.powergps.map.MyPosition;
import com.wm.powergps.map.OfflineCityList;
import com.wm.powergps.map.RoadLine;
import com.wm.powergps.speed.SpeedActivity;

import java.util.HashMap;

public class MainActivity extends TabActivity implements TabHost.TabContentFactory {  
	
	/**
	 * Used as the log tag and, in onDestroy, stored as gpsApp.TabhostName.
	 */
	private String simpleClassName = MainActivity.class.getSimpleName();
	/**
	 * Reused holder for each Intent built in onCreate, the menu handler and onDestroy; each use
	 * overwrites the previous one.
	 */
	Intent intent = null;
	/**
	 * Menu item ids; Menu.FIRST is 1, so these run from 1 to 5 and match the cases in
	 * onOptionsItemSelected.
	 */
	private final int MENU_ROAD_LINE = Menu.FIRST;
	private final int MENU_SETTING = Menu.FIRST + 1;
	private final int MENU_FEEEDBACK = Menu.FIRST + 2;
	private final int MENU_HANDBOOK = Menu.FIRST + 3; 
    
	private final int MENU_OFFLINE_DOWNLOAD = Menu.FIRST + 4;
	
	HashMap<String, String> locationHash = null;

	private double totalDistance = 0;//总里程
	private double speed = 0;
	private double destLat = 0;//目的地
	private double destLng = 0;//目的地
	
	/**
	 * Set in onCreate and read by saveData, onDestroy, the menu handler and Calculater, so those
	 * all rely on onCreate having run.
	 */
	GpsApplication gpsApp = null;//应用程序上下文
	
	private WindowManager mWindowManager;
	private Display mDisplay;
	
	private PowerManager mPowerManager;
    /**
     * Holds the lock acquired in keepScreenOn; released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    
    // 测试时间
	long t1 = 0;
	long t2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//不显示标题栏
		noTitle();  
		
		//获取手机信息
		//获取当前手机屏幕的屏幕大小。。。
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		
		//防止锁屏
		avoidLockScreen();
		
		//保持屏幕亮
		keepScreenOn();
		
		//获取自定义Application
		gpsApp = (GpsApplication) this.getApplication();
		// Publishes the instance statically and records screen size and this activity as context,
		// so the tab activities can read them.
		GpsApplication.gpsApp = gpsApp;
		gpsApp.screenWidth = display.getWidth();
		gpsApp.screenHeight = display.getHeight();
		gpsApp.context = this;
		
		// 切换到  指南针的activity界面
		intent = new Intent().setClass(this, CompassActivity.class);
		// Each tab's content is an activity started from its intent; tabs appear in the order
		// added: compass, speed, my position.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("compass").setIndicator("指南针", 
				this.getResources().getDrawable(R.drawable.compass_icon)).setContent(intent));
		
		//切换到测速界面
		intent = new Intent().setClass(this,SpeedActivity.class); 
		tabHost.addTab(tabHost.newTabSpec("speed").setIndicator("测速", 
				this.getResources().getDrawable(R.drawable.speed_icon)).setContent(intent));
		
		//切换到我的位置界面
		intent = new Intent().setClass(this, MyPosition.class);
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("我的位置", 
				this.getResources().getDrawable(R.drawable.direct_arrow)).setContent(intent));
		
		//重新获取TabHost的高度
		TabWidget tabget = tabHost.getTabWidget();
		// Takes the layout height of the first tab indicator; a LayoutParams height can be a size
		// constant such as WRAP_CONTENT rather than measured pixels.
		gpsApp.TabHeight = tabget.getChildAt(0).getLayoutParams().height;
		// Posting defers Calculater until after layout, when the visible display frame is filled
		// in; read at this point, the frame could still be empty.
		tabHost.post(new Calculater());
		
		//友盟反馈 注册检查 
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		// Umeng analytics setup: error reporting, update checks and fetching online config.
		MobclickAgent.onError(this);//错误发送
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(this); //根据后台参数值调整策略
		MobclickAgent.update(this, 86400000L);
	}
	
	/**
	 * 		防止屏幕锁屏
	 */
	private void avoidLockScreen() {
		mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Creates a SCREEN_BRIGHT lock without acquiring it; keepScreenOn then assigns a new lock
        // to the same field.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        //mWakeLock 防锁屏操作  onDestory  中要 release
	}
	
	private void keepScreenOn() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on briefly after release. The lock is acquired with no
		// timeout, so it stays held until onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
        mWakeLock.acquire();// 点亮屏幕、
	}
	
	//将Tab定位到底部
	private void setTabHost2Buttom(TabHost tabHost){
		// Moves the tab strip below the content: it removes the first child of the host's outer
		// LinearLayout and appends the widget at the end, which assumes the widget is that first
		// child.
		TabWidget tabWidget = tabHost.getTabWidget();
		//外层嵌套的是一个 Linearlayout，
		LinearLayout lLayout = (LinearLayout) tabHost.getChildAt(0);
		lLayout.removeViewAt(0);
		lLayout.addView(tabWidget);
	}
	
	private void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Returning null means this factory supplies no views; every tab above uses an intent as its
	 * content instead.
	 */
	public View createTabContent(String tag) {
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the call in onPause so analytics can measure each session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * For each of five config entries, writes the current gpsApp value through DataOperator only
	 * when the cached string in cfg_hash is missing or differs. It then updates the cache so a
	 * later call skips that entry. Values are compared as String.valueOf text, e.g. a boolean true
	 * is stored and compared as "true". Any exception is logged and the remaining entries are not
	 * written.
	 */
	private void saveData() {
		try{
			DataOperator dataOperator = new DataOperator(this);
			
			if(gpsApp.cfg_hash == null || gpsApp.cfg_hash.get(gpsApp.cfg_compass_bg_name) == null  || !gpsApp.cfg_hash.get(gpsApp.cfg_compass_bg_name).equals(String.valueOf(gpsApp.cfg_compass_bg_value))) {
				System.out.println("11");
				dataOperator.saveConfig(gpsApp.cfg_compass_bg_name, String.valueOf(gpsApp.cfg_compass_bg_value));
				gpsApp.cfg_hash.put(gpsApp.cfg_compass_bg_name, String.valueOf(gpsApp.cfg_compass_bg_value));
			}
			
			if(gpsApp.cfg_hash == null || gpsApp.cfg_hash.get(gpsApp.cfg_compass_scheme_name) == null || !gpsApp.cfg_hash.get(gpsApp.cfg_compass_scheme_name).equals(String.valueOf(gpsApp.cfg_compass_scheme_value))) {
				dataOperator.saveConfig(gpsApp.cfg_compass_scheme_name, String.valueOf(gpsApp.cfg_compass_scheme_value));
				gpsApp.cfg_hash.put(gpsApp.cfg_compass_scheme_name, String.valueOf(gpsApp.cfg_compass_scheme_value));
			}
			
			if(gpsApp.cfg_hash == null || gpsApp.cfg_hash.get(gpsApp.cfg_speed_bg_name) == null || !gpsApp.cfg_hash.get(gpsApp.cfg_speed_bg_name).equals(String.valueOf(gpsApp.cfg_speed_bg_value))) {
				dataOperator.saveConfig(gpsApp.cfg_speed_bg_name, String.valueOf(gpsApp.cfg_speed_bg_value));
				gpsApp.cfg_hash.put(gpsApp.cfg_speed_bg_name, String.valueOf(gpsApp.cfg_speed_bg_value));
			}
			
			if(gpsApp.cfg_hash == null || gpsApp.cfg_hash.get(gpsApp.cfg_run_onbackground_name) == null || !gpsApp.cfg_hash.get(gpsApp.cfg_run_onbackground_name).equals(String.valueOf(gpsApp.cfg_run_onbackground_value))) {
				dataOperator.saveConfig(gpsApp.cfg_run_onbackground_name, String.valueOf(gpsApp.cfg_run_onbackground_value));
				gpsApp.cfg_hash.put(gpsApp.cfg_run_onbackground_name, String.valueOf(gpsApp.cfg_run_onbackground_value));
			}
			
			if(gpsApp.cfg_hash == null || gpsApp.cfg_hash.get(gpsApp.cfg_is_save_data_name) == null
					|| !gpsApp.cfg_hash.get(gpsApp.cfg_is_save_data_name).equals(String.valueOf(gpsApp.cfg_is_save_data_value))) {
				dataOperator.saveConfig(gpsApp.cfg_is_save_data_name, String.valueOf(gpsApp.cfg_is_save_data_value));
				gpsApp.cfg_hash.put(gpsApp.cfg_is_save_data_name, String.valueOf(gpsApp.cfg_is_save_data_value));
			}
			
			
		}catch (Exception e) {
			Log.e(simpleClassName, "onPause save config data error." + e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//程序退出时，不在后台运行则停止服务
		try{
			// When background running is not configured, the location service is stopped along
			// with the UI; otherwise it keeps running after the activity ends.
			if(!gpsApp.cfg_run_onbackground_value) {
				intent = new Intent(this, PowerGpsService.class);
				stopService(intent);
			}
			
			gpsApp.TabhostName = simpleClassName;
		}catch (Exception e) {
			Log.e(simpleClassName, "onDestroy error:" + e.getMessage());
		}
		
		try{
			// Kept in its own try so a failure here still lets saveData run afterwards.
			mWakeLock.release();
		}catch (Exception e) {
			Log.e(simpleClassName, "wake lock onDestroy error:" + e.getMessage());
		}
		
		// Config is saved last, after the service and the lock have been handled.
		saveData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ROAD_LINE, 0, "历史路线");
		menu.add(0, MENU_FEEEDBACK, 0, "反馈");
		menu.add(0, MENU_HANDBOOK, 0, "功能说明");
		menu.add(0, MENU_OFFLINE_DOWNLOAD, 0, "离线地图");
		return true;
	}

	public ProgressDialog myDialog = null;
	
	/**
	 * Clears the field after dismissing, so a repeated call does nothing.
	 */
	public void closeProgressDialog() {
		if(myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case MENU_ROAD_LINE:
			// Stores the start time on the shared application before the route screen is opened.
			gpsApp.processStartTime = System.currentTimeMillis();
			myDialog = ProgressDialog.show(this, "提示", "正在读取线路数据，请稍等...", true, false);
			// The Handler is bound to the main thread, so the posted task runs after this menu
			// callback returns. That lets the progress dialog appear before RoadLine starts; the
			// task then dismisses it.
			Handler handler = new Handler();
			Runnable mTasks = new Runnable() {
				@Override
				public void run() {
					intent = new Intent().setClass(MainActivity.this, RoadLine.class);
					startActivity(intent);
					closeProgressDialog();
				}
			};
			handler.post(mTasks);
			
			break;
			
			
		case MENU_FEEEDBACK:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
			
		case MENU_HANDBOOK:
			intent = new Intent().setClass(this, FunctionSpec.class);
			startActivity(intent);
			break;
			
		case MENU_OFFLINE_DOWNLOAD:
			intent = new Intent().setClass(this, OfflineCityList.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return confirmQuit(keyCode, event);
	}
	
	private boolean confirmQuit(int keyCode, KeyEvent event) {
		
		boolean _return_ = false;
		
		// Back always shows the confirm dialog and consumes the event. Only the "是" button
		// finishes the activity, while "否" just closes the dialog. Other keys get the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
			.setTitle("确认退出")
			.setMessage("你要退出程序么?")
			.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
						}
	
					})
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							System.out.println("finishfinishfinishfinishfinish");
							finish();
	
						}
	
					}).show();
			
			_return_ = true;
		} else {
			_return_ = super.onKeyDown(keyCode, event);
		}
		
		return _return_;
	}
	
	/**
	 * Reads the window's visible frame; its top edge is the height used by the status bar, stored
	 * for other screens to use.
	 */
	class Calculater implements Runnable {

		@Override
		public void run() {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			gpsApp.StatusBarHeight = rect.top;//获取状态栏高度
			
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Forwards touches to the activity of the selected tab, so events the host receives reach
		// that screen.
		return getCurrentActivity().onTouchEvent(event);
	}
}
