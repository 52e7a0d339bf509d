/*
 * Replays stored driving records on a Baidu map, one batch at a time. onCreate loads every stored
 * point and builds batchList, the ordered batch values that the first/previous/next/last buttons
 * step through. onResume picks the batch named in the launching intent and calls showCurMap.
 * showCurMap collects that batch's "gps" points, builds the time and distance text, and passes the
 * points to refeshMap, which draws the route, the start and end markers and a draggable popup. The
 * popup's position lives in startX/startY/rawX/rawY, which both the popup's touch listener and
 * dispatchTouchEvent read.
 */
package com.wm.powergps.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.wm.powergps.app.BroadcastInfo;
import com.wm.powergps.app.DataOperator;
import com.wm.powergps.app.DifferentTime;
import com.wm.powergps.app.LatLngInfo;
import com.wm.powergps.app.MapTools;
import com.wm.powergps.app.PopupInfo;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShowCurrentMap extends MapActivity implements View.OnClickListener {
	private GpsApplication gpsApp;
	private Context context = this;
	private String tag = ShowCurrentMap.class.getSimpleName();
	private ImageView imgFirst,imgPrevious,imgNext,imgLast,imgMyPosition;
	private MapView mapView;
	
	private final int ZOOM_IN = 1;
	private final int ZOOM_OUT = 2;
	private final int ZOOM_SHARE = 3;
	/**
	 * Holds the running batch value while onCreate scans records, then the intent's batch in
	 * onResume; if the intent has no extras it keeps the last scanned value.
	 */
	private int curBatchValue = -1;
	/**
	 * Index into batchList of the batch on screen; it stays -1 until onResume sets it.
	 */
	private int batchSeq = -1;
	private ArrayList<LatLngInfo> allPointsMapInfo = new ArrayList<LatLngInfo>();
	private List<Integer> batchList = new ArrayList<Integer>();
	private List<GeoPoint> batchPointList = new ArrayList<GeoPoint>();
	private MyLocationOverlay mylocationOver = null;
	private MapController mapController = null;
	private TextView rpTextView = null;
	/**
	 * showCurMap sets these to the last "gps" point of the shown batch and refeshMap centres on
	 * them; the my-position button overwrites them with the broadcast location.
	 */
	private double destLat = 0,destLng = 0;
	BroadcastInfo bci = new BroadcastInfo();
	String infoStr = "";
	PopupInfo popupInfo = null;
	
	// 气泡的位置
	int startX = 0,startY = 0;
	/**
	 * rawX/rawY are screen coordinates of the popup, starting at 50,120; startX/startY are where
	 * the touch landed inside the popup.
	 */
	int rawX = 50, rawY = 120;
	MyItemizedOverlay startOverLay = null,endOverLay = null;
	
	final int WHAT = 100;
	/**
	 * Only a message whose what equals WHAT (100) makes the popup redraw its text; other values
	 * are ignored.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case WHAT:
                	popupInfo.popTextView();
                        break;
                
                default:
                        break;
                }
        }
	};
	
	// 双击处理
	int count = -1;
	/**
	 * Used only by doubleClickEvent; count starts at -1, so the first ACTION_DOWN makes it 0 and
	 * the second makes it 1 and sets firClick.
	 */
	long firClick = -1;
	long secClick = -1;
	long distanceTime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noTitle();
		fullScreen();
		// Window features must be requested before setContentView, so both requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_map);
		gpsApp = GpsApplication.gpsApp;
		super.initMapActivity(gpsApp.mBMapMan);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);
		
		//获取地图控制器
		mapController = mapView.getController();
		//设置初始放大级别
		mapController.setZoom(15);
		
		startOverLay = MapTools.getOverLay(this, R.drawable.icon_start);
		endOverLay = MapTools.getOverLay(this, R.drawable.icon_end);
		
		// Inflated once and reused by every refeshMap call.
		popView = View.inflate(this, R.layout.popview, null);

		popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the gesture, so MOVE and UP events keep reaching
                    // this listener after DOWN.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;

                    case MotionEvent.ACTION_MOVE:
                            rawX = (int) event.getRawX();
                            rawY = (int) event.getRawY();
                            popupInfo.updatePosition(rawX, rawY, startX, startY);
                            break;

                    case MotionEvent.ACTION_UP:
                            rawX = (int) event.getRawX();
                            rawY = (int) event.getRawY();
                            popupInfo.updatePosition(rawX, rawY, startX, startY);
                            break;

                    default:
                            break;
                    }
                    
                    return true;
            }
    });
		
		imgFirst = (ImageView)findViewById(R.id.imgFirst);
		imgPrevious = (ImageView)findViewById(R.id.imgPrevious);
		imgNext = (ImageView)findViewById(R.id.imgNext);
		imgLast = (ImageView)findViewById(R.id.imgLast);
		imgMyPosition = (ImageView)findViewById(R.id.imgMyPosition);
		rpTextView = (TextView)findViewById(R.id.recordProgress);
		
		popupInfo = new PopupInfo();
		popupInfo.setSelfView(popView);
		popupInfo.setMapView(mapView);
		popupInfo.setLeft(rawX);
		popupInfo.setTop(rawY);
		popupInfo.updatePosition(rawX, rawY, startX, startY);
		
		imgFirst.setOnClickListener(this);
		imgPrevious.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgLast.setOnClickListener(this);
		imgMyPosition.setOnClickListener(this);
		
		mylocationOver = new MyLocationOverlay(this, mapView);
		mylocationOver.enableCompass(); 
		mylocationOver.enableMyLocation();
		
		DataOperator dataOperator = new DataOperator(this);
		allPointsMapInfo = dataOperator.getLatLngRecord(this);
		// A value is appended only when it differs from the previous record's, so record batches
		// 3,3,5,5,3 give [3,5,3]; the initial -1 makes the first record count as a change unless
		// its batch is -1.
		for (int i=0;i<allPointsMapInfo.size();i++) {
			LatLngInfo pointInfo = allPointsMapInfo.get(i);
			if (curBatchValue != pointInfo.getBatch()) {
				curBatchValue = pointInfo.getBatch();
				batchList.add(curBatchValue);
			}
		}
		
		// With no batches the navigation stays disabled and onResume skips showCurMap.
		if (batchList.size() == 0) {
			imgFirst.setEnabled(false);
			imgPrevious.setEnabled(false);
			imgNext.setEnabled(false);
			imgLast.setEnabled(false);
		}
	}

	private void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean initMapActivity(BMapManager mapManager) {
		return super.initMapActivity(mapManager);
	}

	@Override
	public void onClick(View view) {
		if (view == imgFirst) {
			batchSeq = 0;			
			showCurMap(batchSeq);
		} else if (view == imgPrevious) {
			if (batchSeq > 0) {
				batchSeq = batchSeq - 1;
				showCurMap(batchSeq);
			}
		} else if (view == imgNext) {
			if ( batchSeq < (batchList.size()-1) ) {
				batchSeq = batchSeq + 1;
				showCurMap(batchSeq);
			}
		} else if (view == imgLast) {
			// Jumps to the last index; with an empty list this would be -1, but the buttons are
			// disabled then.
			batchSeq = batchList.size()-1;
			showCurMap(batchSeq);
		} else if (view == imgMyPosition) {
			// Takes the latest broadcast location from the application, resets the popup, sends
			// its message and asks PopupInfo to fetch information for that point through the
			// handler.
			bci = gpsApp.bci;
			
			destLat = bci.latitude;
			destLng = bci.longitude;
			popupInfo.initialPopupInfo();
			Tools.sendMessage(handler, popupInfo.getWhat());
			popupInfo.getCurrentLocationInfo(context, handler, destLat, destLng);
		}
	}
	
	/**
	 * Returns the first index whose value matches, or 0 if none does; for [3,5,3] and 3 it returns
	 * 0. The Integer element is unboxed for the comparison.
	 */
	private int getLocationByCurrentBatch(int _curBatchValue) {
		int roadSeq = 0;
		for (int i=0;i<batchList.size();i++) {
			if (batchList.get(i) == _curBatchValue) {
				roadSeq = i;
				break;
			}
		}
		return roadSeq;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The compass and location updates are turned off while paused and turned back on in
		// onResume.
		mylocationOver.disableCompass();
		mylocationOver.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mylocationOver.enableCompass();
		mylocationOver.enableMyLocation();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Integer.parseInt throws NumberFormatException if "CurrentBatch" is missing or not a
			// number.
			curBatchValue = Integer.parseInt(bundle.getString("CurrentBatch"));
		} 
		// Runs on every resume, so coming back shows the intent's batch again, not the one last
		// navigated to.
		batchSeq = getLocationByCurrentBatch(curBatchValue);
		// 没有行车记录时不显示路线
		if (batchList.size() > 0) {
			showCurMap(batchSeq);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//显示地图基本操作
	private void showCurMap(int pst) {
		String startTime="",endTime="";
		double startLat=0,startLng=0,midLat=0,midLng=0;
		double totalDistance=0,lineDistance=0;
		int firstPoint = 1;
		
		batchPointList.clear();
		
		infoStr="";
		// Throws if pst is outside batchList, so callers keep it within 0..size-1.
		int _curBatchID = batchList.get(pst);
		// Every stored record is read; only the selected batch's "gps" points are used.
		for (int i=0;i<allPointsMapInfo.size();i++) {
			LatLngInfo pointInfo = allPointsMapInfo.get(i);
			if (pointInfo.getBatch() == _curBatchID) {
				if (pointInfo.getType().equals("gps")) {
					// firstPoint counts the "gps" points seen in this batch; only the first one
					// fixes the start time and start position, which are also the end until a
					// second point comes.
					if (firstPoint == 1) {
						startTime = pointInfo.getInfotime();
						startLat = pointInfo.getLatitude();
						startLng = pointInfo.getLongtitude();
						midLat = pointInfo.getLatitude();
						midLng = pointInfo.getLongtitude();
						endTime = startTime;
						destLat = startLat;
						destLng = startLng;
					} else {
						endTime = pointInfo.getInfotime();
						destLat = pointInfo.getLatitude();
						destLng = pointInfo.getLongtitude();
						totalDistance = totalDistance + MapTools.distance4TwoPoints(midLat, midLng, destLat, destLng);
						midLat=destLat;
						midLng=destLng;
					}
					firstPoint ++;
					// Degrees become microdegrees with truncation: 39.9087654 gives 39908765.
					GeoPoint gp = new GeoPoint((int) (pointInfo.getLatitude()*1E6), (int) (pointInfo.getLongtitude()*1E6));
					batchPointList.add(gp);
				}
			}
		}
		
		// If the batch holds no "gps" point, both ends keep their starting values, so the start is
		// 0,0 and the end is the last destLat/destLng stored in the field; a batch with one "gps"
		// point ends where it starts.
		lineDistance = MapTools.distance4TwoPoints(startLat, startLng, destLat, destLng);
		// The duration comes from the start and end time strings using the "HH:mm" pattern.
		DifferentTime dt = new DifferentTime(startTime, endTime, "HH:mm");
		String duration = dt.getFormatTime_EN();
		
		String startT = startTime;
		// Drops the last three characters, so a time like 08:15:30 shows as 08:15; strings of
		// three characters or fewer are kept whole.
		if (startTime.length()>3) {
			startT = startTime.substring(0, startTime.length()-3);
		}
		
		infoStr = "开始时间:"+ startT +"   "+"时长:" + duration;
		// Both distances are divided by 1000 and rounded half up to two places: 12345.6 gives
		// 12.35.
		infoStr = infoStr + "\n" + "实际路程:" + String.valueOf(Tools.round(totalDistance/1000, 2, BigDecimal.ROUND_HALF_UP)) + "        "
				+ "直线距离:" + String.valueOf(Tools.round(lineDistance/1000, 2, BigDecimal.ROUND_HALF_UP));
		
		refeshMap(batchPointList);
		rpTextView.setText(String.valueOf(pst+1)+"/"+String.valueOf(batchList.size()));
		
		// One batch disables all four buttons; otherwise the first batch disables first/previous,
		// the last disables next/last, and a middle one enables all.
		if (batchList.size() == 0 || batchList.size() == 1) {
			imgFirst.setEnabled(false);
			imgFirst.setImageResource(R.drawable.first_disable);
			imgPrevious.setEnabled(false);
			imgPrevious.setImageResource(R.drawable.previous_disable);
			imgNext.setEnabled(false);
			imgLast.setEnabled(false);
			imgNext.setImageResource(R.drawable.next_disable);
			imgLast.setImageResource(R.drawable.last_disable);
		} else {
			if (pst == 0) {
				imgFirst.setEnabled(false);
				imgFirst.setImageResource(R.drawable.first_disable);
				imgPrevious.setEnabled(false);
				imgPrevious.setImageResource(R.drawable.previous_disable);
				imgNext.setEnabled(true);
				imgLast.setEnabled(true);
				imgNext.setImageResource(R.drawable.next_enable);
				imgLast.setImageResource(R.drawable.last_enable);
			} else if (pst == batchList.size()-1)  {
				imgFirst.setEnabled(true);
				imgPrevious.setEnabled(true);
				imgFirst.setImageResource(R.drawable.first_enable);
				imgPrevious.setImageResource(R.drawable.previous_enable);
				imgNext.setEnabled(false);
				imgLast.setEnabled(false);
				imgNext.setImageResource(R.drawable.next_disable);
				imgLast.setImageResource(R.drawable.last_disable);
			} else {
				imgFirst.setEnabled(true);
				imgPrevious.setEnabled(true);
				imgFirst.setImageResource(R.drawable.first_enable);
				imgPrevious.setImageResource(R.drawable.previous_enable);
				imgNext.setEnabled(true);
				imgLast.setEnabled(true);
				imgNext.setImageResource(R.drawable.next_enable);
				imgLast.setImageResource(R.drawable.last_enable);
			}
		}		
	}
	
	//根据行车记录地图刷新
	private void refeshMap(List<GeoPoint> _listPoints) {
		mapView.setTraffic(true);
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);
    	// Removing before adding keeps a single copy of the location overlay, placed at the end of
    	// the overlay list.
    	if (mapView.getOverlays().contains(mylocationOver)) {
    		mapView.getOverlays().remove(mylocationOver);
    	}
		mapView.getOverlays().add(mylocationOver);
		
		MapTools mapTools = new MapTools();
		mapTools.drawRoute(mapView, mapController, _listPoints);
				
		// An empty point list draws the route call only; markers, centring and the popup are
		// skipped.
		if (_listPoints.size() > 0) {
			GeoPoint gpStart = _listPoints.get(0);
			GeoPoint gpEnd = _listPoints.get(_listPoints.size()-1);
			
			// 500 microdegrees is 0.0005 degrees of latitude. The markers shift toward each other:
			// start 39910000 and end 39900000 become 39909500 and 39900500. Equal latitudes take
			// the else branch, moving start up and end down.
			int markerOffset = 500;
			GeoPoint startMarkerPoint = null;
			GeoPoint endMarkerPoint = null;
			
			// 调整起始点和结束点标记的位置
			if (gpStart.getLatitudeE6() > gpEnd.getLatitudeE6()) {
				startMarkerPoint = new GeoPoint(gpStart.getLatitudeE6()-markerOffset,gpStart.getLongitudeE6());
				endMarkerPoint = new GeoPoint(gpEnd.getLatitudeE6()+markerOffset,gpEnd.getLongitudeE6());
			} else {
				startMarkerPoint = new GeoPoint(gpStart.getLatitudeE6()+markerOffset,gpStart.getLongitudeE6());
				endMarkerPoint = new GeoPoint(gpEnd.getLatitudeE6()-markerOffset,gpEnd.getLongitudeE6());
			}
			
			try {
				MapTools.addMarkerAtMap(mapView, startOverLay, startMarkerPoint, "", "");
				MapTools.addMarkerAtMap(mapView, endOverLay, endMarkerPoint, "", "");
				
				// Both calls end at the batch's last "gps" point, since destLat/destLng were set
				// from it in showCurMap.
				mapController.animateTo(_listPoints.get(_listPoints.size()-1));
				mapController.setCenter(MapTools.getGeoPoint(destLat, destLng));
				
				popupInfo.setSelfView(popView);
				popupInfo.setMapView(mapView);
				popupInfo.setPopTitle("路线信息");
				popupInfo.setPopContext(infoStr);
				popupInfo.popTextView();
			} catch (Exception e) {
				Log.e(tag, "refeshMap ShowCurrentMap error:" + e.getMessage());
			}
		}
	}
	
	View popView;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
                break;

        case MotionEvent.ACTION_MOVE:
                popupInfo.updatePosition(rawX, rawY, startX, startY);
                break;

        case MotionEvent.ACTION_UP:
                popupInfo.updatePosition(rawX, rawY, startX, startY);
                break;

        default:
                break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private void doubleClick(MotionEvent ev) {
	}
	
	private void doubleClickEvent(MotionEvent ev) {
		int actionType = ev.getAction();
		
		switch (actionType) {
		case MotionEvent.ACTION_DOWN:
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				distanceTime = secClick - firClick;
				
				// After the counter reset, the next DOWN makes count 1 and the one after makes it
				// 2. A gap between those two of more than 1 ms and less than 1000 ms removes the
				// popup from the map. Either way the counter and times are reset for the next
				// pair.
				if (distanceTime > 1 && distanceTime < 1000) {
					try {
						mapView.removeView(popView);
					} catch (Exception e) {
						Log.e(tag, "dispatchTouchEvent error:" + e.getMessage());
					}
				}
				firClick = 0;
				secClick = 0;
				count = 0;
			}
			
			break;
		default:
			break;
		}
	}

}
