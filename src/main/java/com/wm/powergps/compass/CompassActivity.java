/*
 * Compass tab. It registers for the orientation sensor while resumed and unregisters when paused.
 * Each reading rotates the needle image against the heading and prints a compass direction with
 * pitch and roll. Horizontal flings cycle the dial-and-needle pair and vertical flings cycle the
 * background; both choices are stored in GpsApplication fields so they outlive the activity, and
 * showScheme reapplies them.
 */
package com.wm.powergps.compass;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

/**
 * 指南针：指针随手机方向转动;左右滑动更换表盘,上下滑动更换背景
 */
public class CompassActivity extends Activity implements SensorEventListener {
	/**
	 * Written to GpsApplication.TabhostName on each resume to mark this tab as the visible one.
	 */
	private String tag = CompassActivity.class.getSimpleName();
	// 表盘和指针,按 cfg_compass_scheme_value 选用
	private final int[][] compassSchemes = {
			{ R.drawable.iphone_compass, R.drawable.iphone_needle },
			{ R.drawable.safari_compass, R.drawable.safari_needle },
			{ R.drawable.sinan_compass, R.drawable.sinan_needle },
			{ R.drawable.sinan_compass2, R.drawable.sinan_needle2 },
			{ R.drawable.sinan_compass3, R.drawable.sinan_needle3 },
			{ R.drawable.songsailor_compass1, R.drawable.songsailor_needle1 } };
	// 背景,按 cfg_compass_bg_value 选用
	private final int[] compassBgs = { R.drawable.bg_01, R.drawable.bg_02, R.drawable.bg_03,
			R.drawable.bg_04, R.drawable.bg_05, R.drawable.bg_06 };
	/**
	 * Eight 45° sectors clockwise from north.
	 */
	private final String[] directions = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private GpsApplication gpsApp;
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private GestureDetector gestureDetector;
	private ViewFlipper viewFlipper;
	private LinearLayout linearCompass;
	private ImageView imgPoint;
	private TextView txtMessage1, txtMessage2, txtMessage3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_compass);
		gpsApp = GpsApplication.gpsApp;

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		linearCompass = (LinearLayout) findViewById(R.id.linearCompass);
		imgPoint = (ImageView) findViewById(R.id.imgPoint);
		txtMessage1 = (TextView) findViewById(R.id.txtMessage1);
		txtMessage2 = (TextView) findViewById(R.id.txtMessage2);
		txtMessage3 = (TextView) findViewById(R.id.txtMessage3);
		txtMessage1.setText("左右滑动更换表盘,上下滑动更换背景");

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gestureDetector = new GestureDetector(this, flingListener);
		showScheme();
	}

	// 按配置显示表盘、指针和背景
	private void showScheme() {
		// The modulo keeps a stored value inside the arrays, e.g. a saved 7 with six schemes
		// selects index 1.
		int scheme = gpsApp.cfg_compass_scheme_value % compassSchemes.length;
		linearCompass.setBackgroundResource(compassSchemes[scheme][0]);
		imgPoint.setImageResource(compassSchemes[scheme][1]);
		viewFlipper.setBackgroundResource(compassBgs[gpsApp.cfg_compass_bg_value % compassBgs.length]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gpsApp.TabhostName = tag;
		// The sensor is looked up on every resume, so a sensor present only at resume time is
		// still used; without one the activity only shows a message.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientationSensor == null) {
			txtMessage2.setText("没有方向传感器");
		} else {
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering stops readings while the tab is hidden.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For TYPE_ORIENTATION, values[0] is the azimuth in degrees from north, values[1] pitch
		// and values[2] roll.
		float heading = event.values[0];
		// 指针指向北方
		imgPoint.setRotation(-heading);
		// Adding 22.5 centres each sector on its direction: 225 gives 247.5 / 45 = 5.5, index 5,
		// 西南; 350 gives 8.27, index 8 % 8 = 0, 北.
		txtMessage2.setText(directions[(int) ((heading + 22.5f) / 45) % directions.length] + " " + Math.round(heading) + "°");
		txtMessage3.setText("俯仰:" + Math.round(event.values[1]) + "°  横滚:" + Math.round(event.values[2]) + "°");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// 滑动手势
	private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep receiving the gesture so it can
			// report a fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// The larger of the horizontal and vertical movement decides. A left or up swipe adds
			// one, while a right or down swipe adds length − 1, which under the modulo steps back
			// one without going negative, e.g. scheme 0 swiped right becomes (0 + 5) % 6 = 5.
			if (Math.abs(dx) > Math.abs(dy)) {
				// 左右滑动:换表盘
				gpsApp.cfg_compass_scheme_value = (gpsApp.cfg_compass_scheme_value
						+ (dx < 0 ? 1 : compassSchemes.length - 1)) % compassSchemes.length;
			} else {
				// 上下滑动:换背景
				gpsApp.cfg_compass_bg_value = (gpsApp.cfg_compass_bg_value
						+ (dy < 0 ? 1 : compassBgs.length - 1)) % compassBgs.length;
			}
			// The new face is applied at once.
			showScheme();
			return true;
		}
	};
}
