/*
 * Lists the map SDK's hot cities for offline maps and saves changes to per-row lock checkboxes.
 * onCreate shows a modal progress dialog, starts a thread that only posts EVENT_DATA_LOADED,
 * initializes MKOfflineMap and fills dataList from its hot city list. The handler then closes the
 * dialog, builds the ListView from dataList, waits out the rest of gpsApp.processDelay and warns
 * when the list is empty. A long press stores the chosen row in select_item before the yes/no
 * context menu opens. onPause collects the batches whose checkbox differs from the row's stored
 * "islock" value and passes them to DataOperator.
 */
package com.wm.powergps.map;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mapapi.MKOLSearchRecord;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MapActivity;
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

public class OfflineCityList extends MapActivity implements MKOfflineMapListener {
	private String tag = RoadLine.class.getSimpleName();
	List<Map<String, Object>> dataList = null;
	/**
	 * Holds -1 until a row is long-pressed, then the dataList index of that row; being static, it
	 * keeps its value across instances.
	 */
	public static int select_item=-1;
	SimpleAdapter adapter = null;
	ListView listView=null;   
	View curView = null;
	ProgressDialog myDialog = null;
	private GpsApplication gpsApp = null;
    /** 
     * 后台数据加载完成的消息标识
     */
    private final int EVENT_DATA_LOADED = 100;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gpsApp = GpsApplication.gpsApp;
		System.out.println("gpsApp="+gpsApp);
		// The handler measures elapsed time from this value to decide how long to sleep.
		gpsApp.processStartTime=System.currentTimeMillis();
		// Indeterminate and not cancelable (true, false), so it stays up until closeProgressDialog
		// dismisses it.
		myDialog=ProgressDialog.show(this, "提示", "正在读加载路数据，请稍等...", true, false);
		
		// Must precede setContentView, which only runs later from the handler in loadData2UI.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);   // 不要标题
		gpsApp = GpsApplication.gpsApp;
		// A worker thread signals the handler, which shows the hot city rows loaded below once
		// onCreate has returned.
		loadData2Listview();
		mOffline=new MKOfflineMap();
		mOffline.init(gpsApp.mBMapMan, this);
		
		// Must follow init at 68, because getHotCityData reads its records through mOffline.
		dataList = getHotCityData();
		
		
	}
    /**
     * Clearing the field makes a second call a no-op.
     */
    public void closeProgressDialog() {
    	if(myDialog != null) {
    		myDialog.dismiss() ;
    		myDialog = null ;
    	}
    }
	
	private MKOfflineMap mOffline=null;
	/**
	 * Makes one map per record under the keys cityID, cityName and citySize that the adapter
	 * binds, plus hasDownload set to false.
	 */
	private List<Map<String, Object>> getHotCityData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<MKOLSearchRecord> records = mOffline.getHotCityList();
	  	//解析记录信息
	  	Iterator<MKOLSearchRecord> iterator = records.iterator(); // 先迭代出来。  
	  	while (iterator.hasNext()) {   
	  		MKOLSearchRecord rc = iterator.next();   
	  		System.out.println("rc.cityID="+rc.cityID);
	  		System.out.println("rc.cityName="+rc.cityName);
	  		System.out.println("rc.size="+rc.size);
	  		Map<String, Object> listMap = new HashMap<String, Object>();
	  		listMap.put("cityID",rc.cityID);
	  		listMap.put("cityName", rc.cityName);
	  		listMap.put("citySize", rc.size);
	  		listMap.put("hasDownload",false);
	  		
			list.add(listMap);
	  	}
	  	
	  	return list;
	}
    
    /**
     * 处理后台线程加载数据完成的消息
     * 目的：不要堵塞界面
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	closeProgressDialog();
            switch (msg.what) {
            case EVENT_DATA_LOADED:
    			loadData2UI();
    			
    			// For example, with processDelay 2000 and 500 ms already elapsed, Tools.sleep
    			// receives 1500, and it runs on the UI thread.
    			long timeGap = System.currentTimeMillis() - gpsApp.processStartTime;
    			if(timeGap < gpsApp.processDelay) {
    				Tools.sleep((int) (gpsApp.processDelay - timeGap)) ;
    			}
                
    			if(dataList==null || dataList.size() == 0) {
        			Toast.makeText(OfflineCityList.this, "没有线路信息", Toast.LENGTH_LONG).show();
        		} 
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * 加载数据UI
     */
    private void loadData2UI() {
    	listView = new ListView(this);
    	// The header takes position 0, so every city row's position is one more than its dataList
    	// index.
    	listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.offline_city_list_title, null)) ;   
		// Each from key fills the view id at the same index: cityID to cityIDabc, cityName to
		// cityName, citySize to citySize.
		adapter = new SimpleAdapter(this, dataList, R.layout.offline_city_list, new String[]{"cityID","cityName","citySize" }, new int[]{R.id.cityIDabc,R.id.cityName,R.id.citySize});
		
		listView .setAdapter(adapter);  
		setContentView(listView); 
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		listView.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectItemView,
					int position, long b) {
				
			}
			public void onNothingSelected(AdapterView<?> parentView) {
            }
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				curView = view;
				// Long-pressing the first city (position 1) gives select_item 0.
				select_item = position-1;
				// Returning false leaves the long press unconsumed, so the context menu created
				// below still opens.
				return false;
			}
		});
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("是否删除");
				// Item id 0 is "yes" and 1 is "no"; onContextItemSelected only defers to super.
				menu.add(0, 0, 0, "是").setIcon(R.drawable.delete);
				menu.add(0, 1,0, "否");
			}
		});
    }
    
    /**
     * 加载ListView的数据
     */
    private void loadData2Listview() {
		Thread thread = new Thread() {
			public void run() {
				try {
					Message msg=handler.obtainMessage();
					msg.what=EVENT_DATA_LOADED;
					handler.sendMessage(msg);
				}catch (Exception e) {e.printStackTrace();}
			}
		};
		thread.start();
    }
    
	@Override
	public void onResume() {//这个类似于OnCreate，只是，它称为动作恢复时将被调用。
		super.onResume();
	}
	@Override
	public void onPause() {//与OnResume对应，用于停止一个动作。
		super.onPause();
		saveIsLockItem();
	}
	
	/**
	 * 保存ListView中是否公开的变化项到数据库：先在界面切换，但是不入库，只有切换到别的界面的时候才入库。
	 */
	private void saveIsLockItem() {
		String batchCheckStr = "";
		String batchUnCheckStr = "";
		// Null when the handler has not built the list yet, for example when paused during
		// loading.
		if(listView == null) return;
		
		// Index 0 is the header, and child i is paired with dataList entry i-1; only children
		// currently attached are visited.
		for(int i=1;i<listView.getChildCount();i++) {
			CheckBox cb_islock = (CheckBox)listView.getChildAt(i).findViewById(R.id.islock);
			if(cb_islock ==null) continue;
			// Only rows whose checkbox differs from the stored "islock" value are collected; for
			// example, newly checked batches 7 and 9 give ",7,9", trimmed below to "7,9".
			if(cb_islock.isChecked() != Boolean.parseBoolean(dataList.get(i-1).get("islock").toString())) {
				if(cb_islock.isChecked()) {
					batchCheckStr += "," + dataList.get(i-1).get("batch");
				} else {
					batchUnCheckStr += "," + dataList.get(i-1).get("batch");
				}
			}
		}
		if(batchCheckStr != "") {
			batchCheckStr = batchCheckStr.substring(1);
		}
		if(batchUnCheckStr != "") {
			batchUnCheckStr = batchUnCheckStr.substring(1);
		}
		
		// Both strings are passed even when no row changed.
		DataOperator dataOperator = new DataOperator(this);
		dataOperator.updateIsLock(batchCheckStr,batchUnCheckStr);
	}
	@Override
	protected void onDestroy() {//终止Activity类时被调用
		super.onDestroy();
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * 从数据库取数据
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		DataOperator dataOperator = new DataOperator(this);
		try {
			List<LocationInfo> locaList = dataOperator.getRoadLineList(this);
			if(locaList!=null) {
				for(LocationInfo locationInfo : locaList) {
		    		Map<String, Object> listMap = new HashMap<String, Object>();
		    		listMap.put("batch", locationInfo.getBatch());
					listMap.put("timeinfo", locationInfo.getInfotime());
					listMap.put("duration", locationInfo.getDurationTimeShow());
					listMap.put("islock", locationInfo.getIslock());
					listMap.put("img", R.drawable.delete);
					list.add(listMap);
				}
			}
		} catch (Exception e) {
			Log.e(tag, "getData error:"+e.getMessage());
		}
		return list;
	}
	/**
	 * Returns five identical rows with fixed strings under the adapter's keys; the result of
	 * getRoadLineList is discarded.
	 */
	private List<Map<String, Object>> getSampleData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		DataOperator dataOperator = new DataOperator(this);
		try {
			dataOperator.getRoadLineList(this);
			for(int i=0;i<5;i++) {
	    		Map<String, Object> listMap = new HashMap<String, Object>();
	    		listMap.put("cityID", "a1");
	    		listMap.put("cityName", "a2");
	    		listMap.put("citySize", "a3");
	    		listMap.put("hasDownload", "a4");
				list.add(listMap);
			}
		} catch (Exception e) {
			Log.e("", "getData error:"+e.getMessage());
		}
		return list;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {//用户选择了一个指定的选项
		return super.onContextItemSelected(item);
	}
	@Override
	public void onGetOfflineMapState(int type, int state) {
		
	}
}
