/*
 * Tab activity that shows the current position on a satellite map with traffic, a compass and a
 * my-location layer. It centres on the application's stored fix and recentres whenever a broadcast
 * for this class brings new coordinates. Tapping the position icon resets the shared PopupInfo,
 * posts its message code and starts an address lookup. The handler then redraws the popup at the
 * drag position kept in rawX, rawY, startX and startY. The menu copies the address and a map link
 * to the clipboard and into an SMS draft, and Back asks before finishing.
 */
package com.wm.powergps.map;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.wm.powergps.app.BroadcastInfo;
import com.wm.powergps.app.MapTools;
import com.wm.powergps.app.PopupInfo;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

import java.util.List;

public class MyPosition extends MapActivity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private Context context = this;
	private String tag = MyPosition.class.getSimpleName();
	private final int MAP_MODE = 10;
	/**
	 * Menu item id for the address-share entry; onOptionsItemSelected matches on this value.
	 */
	private final int ZOOM_SHARE = 11;
	private GpsApplication gpsApp;
	private MapView mapView;
	private double startLat = 0;
	private double startLng = 0;
	/**
	 * Last known fix in degrees. It is set from the application's bci in onCreate and from
	 * broadcasts, and read by the share menu, the position icon and double tap.
	 */
	private double destLat = 0;
	private double destLng = 0;
	private UpdateReceiver receiver;
	private MyLocationOverlay mylocationOver = null;
	private MapController mapController = null;
	String button_str = "";
	LinearLayout ll = null;
	/**
	 * Starts as a fresh instance, so bci refers to an object before onCreate replaces it with the
	 * application's one.
	 */
	BroadcastInfo bci = new BroadcastInfo();
	private MKSearch mMKSearch;
	private String[] displayType = { "卫星", "交通", "街道" };
	RelativeLayout poplayout = null;

	String addrStr = "";

	View popView;

	private GestureDetector gestureDetector = null;

	ImageView myPositionIcon = null;

	PopupInfo popupInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_map);
		/**
		 * 使用地图sdk前需先初始化BMapManager.
		 */
		gpsApp = GpsApplication.gpsApp;
		super.initMapActivity(gpsApp.mBMapMan);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setTraffic(true);
		mapView.setBuiltInZoomControls(false);
		// 定位层
		mylocationOver = new MyLocationOverlay(this, mapView);
		// 添加指南针
		mylocationOver.enableCompass();
		// 添加定位
		mylocationOver.enableMyLocation();
		// 管理地图
		mapController = mapView.getController();
		// 设置地图显示比例
		mapController.setZoom(15);

		mapView.setSatellite(true);

		// The popup's touch listener writes the outer fields. startX/startY hold the finger's
		// offset inside the popup at DOWN, and rawX/rawY hold the screen position on MOVE and UP,
		// so the popup can follow a drag.
		popView = View.inflate(this, R.layout.popview, null);
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 手指压下屏幕
					startX = (int) event.getX();
					startY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 手指在屏幕移动，记录当前的位置
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					// Hands the screen point, the grab offset and the tab height to PopupInfo,
					// which does the actual positioning.
					popupInfo.updatePosition(rawX, rawY, startX, startY, GpsApplication.gpsApp.TabHeight);
					break;
				case MotionEvent.ACTION_UP:
					// 手指离开屏幕
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					popupInfo.updatePosition(rawX, rawY, startX, startY, GpsApplication.gpsApp.TabHeight);
					break;
				}
				// Returning true claims every touch on the popup, so a drag on it is not also
				// taken by the view underneath.
				return true;
			}
		});

		popupInfo = new PopupInfo();
		// 100 is the code the handler below reacts to by repositioning the popup. The initial left
		// and top are the field defaults 50 and 200.
		popupInfo.setWhat(100);
		popupInfo.setLeft(rawX);
		popupInfo.setTop(rawY);
		popupInfo.setSelfView(popView);
		popupInfo.setMapView(mapView);

		// 获取当前位置信息
		try {
			// Takes the application's own object, not a copy; onResume copies instead. If this
			// throws, the default instance from the field stays.
			bci = gpsApp.bci;
		} catch (Exception ex) {
			Log.e(tag, "get bci from service error:" + ex.getMessage());
		}
		destLat = bci.latitude;
		destLng = bci.longitude;
		// Centres here unconditionally, because refeshMap only recentres when both coordinates are
		// non-zero. With a (0,0) fix, the centre set here is the one kept.
		mapController.setCenter(MapTools.getGeoPoint(destLat, destLng));

		refeshMap(destLat, destLng);

		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(this);
		try {
			// 注册广播
			receiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter();
			// The action is the application's broadcast prefix followed by this class's simple
			// name, so UpdateReceiver gets only broadcasts carrying that exact action.
			filter.addAction(gpsApp.BROADCAST_KEY + tag);
			registerReceiver(receiver, filter);
		} catch (Exception ex) {
			Log.e(tag, "onResume registerReceiver error:" + ex.getMessage());
		}

		myPositionIcon = (ImageView) findViewById(R.id.my_position_icon);
		myPositionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: clear the popup, post its code so the handler places it, then
				// start the address lookup for the stored fix.
				popupInfo.initialPopupInfo();
				Tools.sendMessage(handler, popupInfo.getWhat());
				popupInfo.getCurrentLocationInfo(context, handler, destLat,
						destLng);
			}
		});
	}

	/**
	 * 
	 * 在地图上标记出定位位置
	 * 
	 * @param _mapView
	 *            地图
	 * 
	 * @param _point
	 *            标注点
	 * 
	 * @param _popTitle
	 *            弹出标题
	 * 
	 * @param _popContext
	 *            弹出内容
	 */
	// 在Android地图中添加标注点（唯一标注）
	private void addMarkerAtMap(MapView _mapView, GeoPoint _point,
			String _popTitle, String _popContext) {
		// 将标注点转为OverlayItem
		OverlayItem overlayItem = new OverlayItem(_point, _popTitle,
				_popContext);
		// 为maker定义位置和边界
		Drawable drawable = getResources().getDrawable(R.drawable.about_icon);
		// Bounds equal to the intrinsic size make the marker draw at its natural size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// 在mapView中添加ItemizedOverlay
		MyItemizedOverlay overlay = new MyItemizedOverlay(this, drawable);
		// 往ItemizedOverlay数组中添加OverlayItem
		overlay.addOverlay(overlayItem);
		// Each call appends one more overlay to the map's list; nothing is removed here.
		List<Overlay> mapOverlays = _mapView.getOverlays();
		mapOverlays.add(overlay);
	}

	// 在Android地图中添加标注点（多个标注）

	private void addMarkerAtMap_Test(MapView _mapView, GeoPoint _point,
			String _popTitle, String _popContext) {
		Drawable drawable = getResources().getDrawable(R.drawable.about_icon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		CustomItemizedOverlay overlay = new CustomItemizedOverlay(null, this);
		List<Overlay> mapOverlays = _mapView.getOverlays();

		// GeoPoint takes integer microdegrees: 22561807 is 22.561807 degrees latitude and
		// 113896514 is 113.896514 degrees longitude.
		GeoPoint point = new GeoPoint(22561807, 113896514);
		OverlayItem overlayItem = new OverlayItem(point, "张三的家乡", "新疆福海县");
		overlay.addOverlay(overlayItem);

		GeoPoint point1 = new GeoPoint(47276757, 87249693);
		OverlayItem overlayItem1 = new OverlayItem(point1, "美丽的乌伦古湖",
				"乌伦古湖是中国十大淡水湖之一");
		overlay.addOverlay(overlayItem1);

		overlay.addOverlay(overlayItem1);

		mapOverlays.add(overlay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			gpsApp.TabhostName = tag;
			// Marks this tab as the current one and takes a copy of the application's fix. If
			// either step throws, the previous bci is kept and still used for the refresh below.
			bci = gpsApp.bci.copy();
		} catch (Exception ex) {
			Log.e(tag, "onResume error:" + ex.getMessage());
		}
		// 刷新map
		refeshMap(bci.latitude, bci.longitude);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Pairs with the registration in onCreate. If the receiver was never registered, the
			// resulting exception is only logged.
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			Log.e(tag, "onDestroy unregisterReceiver error:" + ex.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ZOOM_SHARE, 0, "地址分享");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case ZOOM_SHARE:
			try {
				addrStr = gpsApp.currentAddress;
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();

				// Builds a map query from the stored fix using double's default string form:
				// destLat 31.2 and destLng 121.5 give q=31.2,121.5.
				String url = "http://www.google.com/maps?language=zh-CN&mrt=loc&q="
						+ destLat + "," + destLng;
				// The address lines come first, then the link on its own line.
				String share_info = addrStr + "\n" + url;

				clip.setText(share_info);
				Toast.makeText(this, "已经把地图信息复制到剪贴板上", 2000)
						.show();
				// An smsto URI with no number opens the SMS composer with no recipient, and the
				// text is prefilled through sms_body.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:"));
				intent.putExtra("sms_body", share_info);
				startActivity(intent);
			} catch (Exception ex) {
				Log.e(tag, "ZOOM_SHARE error:" + ex.getMessage());
			}
			break;
		}
		// Reports true for every item, including ids this switch does not handle.
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 
	 * 刷新地图，标记当前位置
	 */
	private void refeshMap(double _destLat, double _destLng) {
		try {
			mapView.setBuiltInZoomControls(false);
			GeoPoint curGeoPoint = MapTools.getGeoPoint(_destLat, _destLng);
			// Recentres on a real fix; without one (a coordinate is 0) the current centre stays.
			if (_destLat != 0 && _destLng != 0) {
				mapController.setCenter(curGeoPoint);
				mapView.displayZoomControls(false);	
			}

			// Removing the overlay before adding it keeps exactly one copy of the location
			// overlay, at the end of the overlay list.
			if (mapView.getOverlays().contains(mylocationOver)) {
				mapView.getOverlays().remove(mylocationOver);
			}
			// 添加定位层
			mapView.getOverlays().add(mylocationOver);
		} catch (Exception ex) {
			Log.e(tag, "refeshMap error:" + ex.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return confirmQuit(keyCode, event);
	}

	private boolean confirmQuit(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back always shows the dialog and is reported as handled. Only the yes button finishes
		// the activity; no just closes the dialog. Every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("确认退出").setMessage(
					"你要退出程序么?").setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}

					}).show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Parses destLat and then destLng from string extras and refreshes the map. A missing or
	 * non-numeric extra throws and is logged. If only the second parse fails, destLat has already
	 * been updated.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle stringBundle = intent.getExtras();
				destLat = Double.parseDouble(stringBundle.getString("destLat"));
				destLng = Double.parseDouble(stringBundle.getString("destLng"));
				// 刷新map
				refeshMap(destLat, destLng);
			} catch (Exception ex) {
				Log.e(tag, "UpdateReceiver error:" + ex.getMessage());
			}
		}
	}

	float oldDist;
	/**
	 * The finger's offset inside the popup at DOWN, written by the popup's touch listener.
	 */
	int startX = 0;
	int startY = 0;
	/**
	 * The last screen position of a popup drag. The defaults 50 and 200 also serve as the popup's
	 * initial left and top.
	 */
	int rawX = 50;
	int rawY = 200;

	PointF start = new PointF();
	PointF mid = new PointF();
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * Created during field initialisation on the UI thread, so messages are handled there. Code
	 * 100 redraws the popup at the stored drag position.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询位置信息,单击定位图标
			case 100:
				popupInfo.updatePosition(rawX, rawY, startX, startY, GpsApplication.gpsApp.TabHeight);
				break;
			}
		};
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Sees every touch before any child view, including touches on the popup, and always
		// passes the event on through super.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN only looks up the touched point; MOVE and UP redraw the popup at the position
			// its own touch listener keeps, so panning the map leaves it in place.
			Projection projection = mapView.getProjection();
			int downX = (int) ev.getRawX();
			int downY = (int) ev.getRawY();
			GeoPoint gp = projection.fromPixels(downX, downY);
			// The looked-up point is only printed.
			System.out.println("gp=" + gp);
			break;
		case MotionEvent.ACTION_MOVE:
			popupInfo.updatePosition(rawX, rawY, startX, startY, GpsApplication.gpsApp.TabHeight);
			break;
		case MotionEvent.ACTION_UP:
			popupInfo.updatePosition(rawX, rawY, startX, startY, GpsApplication.gpsApp.TabHeight);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no view consumed, and feeds them to the gesture detector,
		// which calls the listener methods below.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Reports the fling as handled without moving the map; it only prints a trace.
		System.out.println("onFlingonFlingonFlingonFlingonFling");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent me) {
		// Animates to the stored fix, not the tapped point, then zooms in one level.
		GeoPoint p = MapTools.getGeoPoint(destLat, destLng);
		mapView.getController().animateTo(p);
		mapView.getController().zoomIn();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
