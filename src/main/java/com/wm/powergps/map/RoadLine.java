/*
 * Lists recorded routes read through DataOperator, and lets the user open one on a map, lock or
 * unlock routes with a checkbox, and delete one from a long-press context menu. onCreate shows a
 * progress dialog and starts a background thread that fills dataList through getData. That thread
 * posts EVENT_DATA_LOADED to handler, which runs on the main thread, closes the dialog and builds
 * the list with loadData2UI. The long-click listener stores the row index in select_item, and
 * onContextItemSelected reads it to choose the row to delete. Checkbox changes are written back to
 * the database in onPause.
 */
package com.wm.powergps.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.wm.powergps.app.DataOperator;
import com.wm.powergps.app.LocationInfo;
import com.wm.powergps.app.Tools;
import com.wm.powergps.main.GpsApplication;
import com.wm.powergps.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoadLine extends Activity {
	/**
	 * Static, so all instances share it; holds the dataList index of the last long-pressed row, or
	 * -1 when the header was long-pressed (position 0 minus 1).
	 */
	public static int select_item = -1;
	private String tag = RoadLine.class.getSimpleName();
	/**
	 * Each row map holds the keys "batch", "timeinfo", "duration", "islock" and "img"; it is
	 * assigned on the worker thread and read on the main thread once the handler message arrives.
	 */
	List<Map<String, Object>> dataList = null;
	SimpleAdapter adapter = null;
	ListView listView = null;
	View curView = null;
	ProgressDialog myDialog = null;
	private GpsApplication gpsApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noTitle();
		gpsApp = GpsApplication.gpsApp;
		// Start time that the handler compares against processDelay once loading finishes.
		gpsApp.processStartTime = System.currentTimeMillis();
		// Indeterminate and not cancelable; closed by closeProgressDialog, called from the handler
		// or from onDestroy.
		myDialog = ProgressDialog.show(this, "提示", "正在读加载路数据，请稍等...", true, false);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		gpsApp = GpsApplication.gpsApp;
		loadData2Listview();

	}

	private void noTitle() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// 全屏显示
	public void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Setting the field to null after dismissing means a second call, from the handler and then
	 * from onDestroy, does nothing.
	 */
	public void closeProgressDialog() {
		if (null != this.myDialog) {
			this.myDialog.dismiss();
			this.myDialog = null;
		}
	}

	private void loadData2UI() {
		// Here, we create and populate the list view. first create the view
		this.listView = new ListView(RoadLine.this);
		// use the header.
		this.listView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.table_title, null));
		// Only three keys are bound to row views; "batch" and "img" stay in each map but this
		// adapter does not show them.
		this.adapter = new SimpleAdapter(this, this.dataList,
				R.layout.tab_listview, new String[] { "timeinfo", "duration",
						"islock" }, new int[] { R.id.timeinfo, R.id.duration,
						R.id.islock });
		this.listView.setAdapter(this.adapter);
		this.setContentView(this.listView);
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header view at position 0, so adapter row N is at list position
				// N+1; subtracting 1 maps back to the dataList index. A tap on the header opens nothing.
				if (position == 0)
					return;
				HashMap<String, Object> map = (HashMap<String, Object>) dataList
						.get(position - 1);
				Intent intent = new Intent().setClass(RoadLine.this,
						ShowCurrentMap.class);
				// 带数据传递到显示轨迹页面
				Bundle bundle = new Bundle();
				// The route's batch is passed as a string under "CurrentBatch" to ShowCurrentMap.
				bundle.putString("CurrentBatch", map.get("batch").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.listView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
		this.listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				curView = view;
				// Returning false lets the long press go on to open the context menu registered
				// below, so select_item is set before that menu is shown.
				select_item = position - 1;
				return false;
			}
		});
		this.listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("是否删除");
				// Item id 0 means delete, as checked in onContextItemSelected; item id 1 deletes
				// nothing.
				menu.add(0, 0, 0,"是").setIcon(R.drawable.delete);
				menu.add(0, 1, 0, "否");
			}
		});
	}

	private void loadData2Listview() {
		// getData reads the database off the main thread; the view is built only after the handler
		// receives EVENT_DATA_LOADED.
		Thread progressThread = new Thread() {
			public void run() {
				try {
					dataList = getData();

					Message msg = handler.obtainMessage();
					msg.what = EVENT_DATA_LOADED;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		progressThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here stores checkbox edits each time the screen leaves the foreground, including
		// when a route map is opened.
		saveIsLockItem();
	}

	// 用于更新数据库的是否锁定数据
	private void saveIsLockItem() {
		// Comma-separated batch lists; each id gets a leading comma and the first one is stripped
		// after the loop, e.g. batches 3 and 7 checked give ",3,7" and then "3,7".
		String batchCheckStr = "", batchUnCheckStr = "";
		if (listView != null) {
			// Walks the visible list positions, skipping the header at position 0; position i is
			// dataList.get(i - 1) and its view is the child at i minus the first visible position.
			for (int i = Math.max(1, listView.getFirstVisiblePosition()); i <= listView.getLastVisiblePosition(); i++) {
				// getChildAt indexes only the views on screen, so the first visible position is
				// subtracted, e.g. first visible 4 and position 6 give child 2.
				View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
				CheckBox cb = (CheckBox) view.findViewById(R.id.islock);
				if (cb != null) {
					// Only rows whose checkbox differs from the stored islock value are written
					// back, so unchanged rows cause no database change; the row then keeps the
					// written value.
					if (cb.isChecked() != Boolean.parseBoolean(dataList.get(i - 1).get(
							"islock").toString())) {
						if (cb.isChecked()) {
							batchCheckStr += "," + dataList.get(i - 1).get("batch");
							System.out.println("batch="
									+ dataList.get(i - 1).get("batch"));
						} else {
							batchUnCheckStr += ","
									+ dataList.get(i - 1).get("batch");
						}
						dataList.get(i - 1).put("islock", cb.isChecked());
					}
				}
			}
			if (batchCheckStr != "")
				batchCheckStr = batchCheckStr.substring(1);

			if (batchUnCheckStr != "")
				batchUnCheckStr = batchUnCheckStr.substring(1);

			DataOperator dataOperator = new DataOperator(this);
			// Called even when both lists are empty.
			dataOperator.updateIsLock(batchCheckStr, batchUnCheckStr);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgressDialog();

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case EVENT_DATA_LOADED:
				loadData2UI();
				// After the list is built, if less than processDelay has passed since onCreate,
				// the remainder is slept on the main thread, e.g. delay 1500 with gap 600 sleeps
				// 900.
				long timeGap = System.currentTimeMillis()
						- gpsApp.processStartTime;
				if (timeGap < gpsApp.processDelay)
					Tools.sleep((int) (gpsApp.processDelay - timeGap));
				// With a null or empty list, a toast is shown and the list stays with only its
				// header.
				if (dataList == null || dataList.size() == 0) {
					Toast.makeText(RoadLine.this, "没有线路信息", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			}
		};

	};

	/**
	 * Turns each LocationInfo from getRoadLineList into a row map; a null result gives an empty
	 * list, and an exception is logged and returns whatever rows were built before it.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		DataOperator dataOperator = new DataOperator(this);
		try {
			List<LocationInfo> locaList = dataOperator.getRoadLineList(this);
			if (locaList != null) {
				for (Iterator<LocationInfo> iterator = locaList.iterator(); iterator
						.hasNext();) {
					Map<String, Object> listMap = new HashMap<String, Object>();
					LocationInfo locationInfo = iterator.next();
					listMap.put("batch", locationInfo.getBatch());
					listMap.put("timeinfo", locationInfo.getInfotime());
					listMap.put("duration", locationInfo.getDurationTimeShow());
					listMap.put("islock", locationInfo.getIslock());
					listMap.put("img", R.drawable.delete);
					list.add(listMap);
				}
			} else
				return list;
		} catch (Exception e) {
			Log.e(tag, "getData error:" + e.getMessage());
		}
		return list;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		System.out.println("menuInfo.position=" + menuInfo.position);
		System.out.println("dataList.size=" + dataList.size());
		// Uses select_item from the long-click listener rather than menuInfo.position, which would
		// include the header offset; -1 (the header was long-pressed) deletes nothing.
		if (select_item < 0)
			return super.onContextItemSelected(item);
		// The row is removed from the database first, then from dataList, and the adapter is
		// refreshed; if the delete throws, the row stays in the list.
		HashMap<String, Object> map = (HashMap<String, Object>) dataList
				.get(select_item);
		if (item.getItemId() == 0) {

			try {
				DataOperator dataOperator = new DataOperator(this);
				// batch is parsed as an int, so a non-numeric value throws NumberFormatException,
				// which is caught and logged below.
				dataOperator.deleteRoadLine(Integer.parseInt(map.get("batch")
						.toString()));// 删除路线
				dataList.remove(select_item);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(tag, "onContextItemSelected error:" + e.getMessage());
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Message code sent by the loading thread and matched in handler.
	 */
	private final int EVENT_DATA_LOADED = 100;
}
