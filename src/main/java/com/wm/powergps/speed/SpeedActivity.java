/*
 * Speedometer tab. onCreate wires the views, makes Start and Stop write an action flag into the
 * shared broadcast info, and binds two checkboxes to GpsApplication config flags. It also
 * registers UpdateReceiver for the action formed from the broadcast prefix plus this class's name.
 * Each broadcast is parsed into labels, a trip average speed and the needle angle. Flings cycle
 * the dial style stored in GpsApplication, and onDestroy unregisters the receiver.
 */
package com.wm.powergps.speed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wm.powergps.app.MapTools;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

import java.math.BigDecimal;

/**
 * 测速：显示服务广播的定位信息、里程和速度,开始/停止记录
 */
public class SpeedActivity extends Activity {
	private String tag = SpeedActivity.class.getSimpleName();
	// 表盘和指针,按 cfg_speed_bg_value 选用
	private final int[][] speedStyles = { { R.drawable.speedmother1, R.drawable.speedarrow1 },
			{ R.drawable.speedmother2, R.drawable.speedarrow2 } };
	// 表盘的最大速度(公里/小时),对应指针转动240度
	private final double MAX_SPEED = 240;

	private GpsApplication gpsApp;
	private TextView typeview, satelliteCountView, useTotalView, latview, lngview, altview,
			distanceview, speedview, avgspeedview;
	private LinearLayout linearSpeed;
	private ImageView speedArrow;
	private UpdateReceiver receiver;
	private GestureDetector gestureDetector;
	// 计算平均速度的开始时间
	private long avgStartTime = 0;
	/**
	 * Total distance from the previous broadcast, kept to notice when the total drops.
	 */
	private double preDistance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_speed);
		gpsApp = GpsApplication.gpsApp;

		typeview = (TextView) findViewById(R.id.typeview);
		satelliteCountView = (TextView) findViewById(R.id.satelliteCountView);
		useTotalView = (TextView) findViewById(R.id.useTotalView);
		latview = (TextView) findViewById(R.id.latview);
		lngview = (TextView) findViewById(R.id.lngview);
		altview = (TextView) findViewById(R.id.altview);
		distanceview = (TextView) findViewById(R.id.distanceview);
		speedview = (TextView) findViewById(R.id.speedview);
		avgspeedview = (TextView) findViewById(R.id.avgspeedview);
		linearSpeed = (LinearLayout) findViewById(R.id.linearSpeed);
		// The needle is an ImageView built in code and added inside the dial layout.
		speedArrow = new ImageView(this);
		linearSpeed.addView(speedArrow);
		showStyle();
		typeview.setText(gpsApp.bci.titleText);

		((Button) findViewById(R.id.btnStart)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These buttons only set bci.actionType; nothing is started or stopped here.
				gpsApp.bci.actionType = "start";
			}
		});
		((Button) findViewById(R.id.btnStop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gpsApp.bci.actionType = "stop";
			}
		});

		CheckBox isSaveData = (CheckBox) findViewById(R.id.is_save_data);
		isSaveData.setChecked(gpsApp.cfg_is_save_data_value);
		isSaveData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkboxes write straight into the shared config fields, which
				// MainActivityTest shows are saved on quit.
				gpsApp.cfg_is_save_data_value = isChecked;
			}
		});
		CheckBox runOnBackground = (CheckBox) findViewById(R.id.run_onbackground);
		runOnBackground.setChecked(gpsApp.cfg_run_onbackground_value);
		runOnBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gpsApp.cfg_run_onbackground_value = isChecked;
			}
		});

		gestureDetector = new GestureDetector(this, flingListener);
		try {
			// 注册广播
			receiver = new UpdateReceiver();
			// The service must broadcast with exactly this action string; a failure is only
			// logged.
			registerReceiver(receiver, new IntentFilter(gpsApp.BROADCAST_KEY + tag));
		} catch (Exception ex) {
			Log.e(tag, "registerReceiver error:" + ex.getMessage());
		}
	}

	// 按配置显示速度表盘和指针
	private void showStyle() {
		int style = gpsApp.cfg_speed_bg_value % speedStyles.length;
		linearSpeed.setBackgroundResource(speedStyles[style][0]);
		speedArrow.setImageResource(speedStyles[style][1]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gpsApp.TabhostName = tag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Pairs with the registration in onCreate; an exception, e.g. when registration had
			// failed, is logged rather than thrown.
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			Log.e(tag, "onDestroy unregisterReceiver error:" + ex.getMessage());
		}
	}

	private String round2(double value) {
		// Two decimals rounded half up, e.g. 12.345 gives 12.35 as ToolsTest checks.
		return String.valueOf(Tools.round(value, 2, BigDecimal.ROUND_HALF_UP));
	}

	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Extras arrive as strings; if the distance or speed is missing or malformed,
				// parseDouble throws before any view changes, and the catch below logs it.
				Bundle b = intent.getExtras();
				String locationType = b.getString("locationType");
				double totalDistance = Double.parseDouble(b.getString("totalDistance"));
				// Speed in km/h also drives the needle: it is capped at 240 and mapped linearly to
				// −120°…120°, e.g. 60 gives 60 / 240 * 240 − 120 = −60°.
				double speed = Double.parseDouble(b.getString("speed"));
				long now = System.currentTimeMillis();
				// 里程变小说明开始了新路线,平均速度重新计算
				if (avgStartTime == 0 || totalDistance < preDistance) {
					// The first broadcast, or a total lower than the previous one, restarts the
					// average from now.
					avgStartTime = now;
				}
				preDistance = totalDistance;

				// Any type other than "gps" is labelled as network.
				typeview.setText("定位方式:" + ("gps".equals(locationType) ? "GPS" : "网络") + "(" + locationType + ")");
				satelliteCountView.setText("卫星数:" + b.getString("satelliteCount"));
				useTotalView.setText("可用卫星:" + b.getString("useTotal"));
				latview.setText("纬度:" + b.getString("destLat"));
				lngview.setText("经度:" + b.getString("destLng"));
				// Altitude comes from the shared bci, not from this broadcast.
				altview.setText("海拔:" + round2(gpsApp.bci.altitude) + "米");
				distanceview.setText("里程:" + round2(totalDistance / 1000) + "公里");
				speedview.setText("速度:" + round2(speed) + "公里/小时");
				// Total metres over elapsed time, e.g. 3000 m after 600000 ms gives 3000 / 600000
				// * 3600 = 18 km/h; on the broadcast that restarts the clock the elapsed time is
				// 0, so the average shows 0.
				avgspeedview.setText("平均速度:"
						+ round2(MapTools.speed4TwoPoints(totalDistance, now - avgStartTime)) + "公里/小时");
				// 指针从-120度(0)转到120度(MAX_SPEED)
				speedArrow.setRotation((float) (Math.min(speed, MAX_SPEED) / MAX_SPEED * 240 - 120));
			} catch (Exception ex) {
				Log.e(tag, "UpdateReceiver error:" + ex.getMessage());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// 滑动手势
	private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector follow the gesture up to a fling.
			return true;
		}

		// A fling in any direction advances one style, wrapping from the last back to the first.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 滑动更换速度表盘
			gpsApp.cfg_speed_bg_value = (gpsApp.cfg_speed_bg_value + 1) % speedStyles.length;
			showStyle();
			return true;
		}
	};
}
