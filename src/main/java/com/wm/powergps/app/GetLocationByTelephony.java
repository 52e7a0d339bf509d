/*
 * Turns the phone's current GSM cell into coordinates, and coordinates into an address, through
 * two blocking HTTP lookups. getAPInformation reads the serving cell from TelephonyManager,
 * getGeopointByTelephony posts that cell as JSON to a geolocation endpoint and builds a GeoPoint
 * from the reply, and getLocalAddressByGeopoint queries a geocoding endpoint for the address text.
 * Both lookups share the timeoutConnection field, which the cell lookup sets to zero, so later
 * address requests on the same instance wait for a connection without limit. Failures come back as
 * null or an empty string rather than exceptions.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationByTelephony {
	private final static String TAG = GetLocationByTelephony.class.getSimpleName();
	/**
	 * Connect timeout in milliseconds; getGeopointByTelephony overwrites it with 0, meaning no
	 * limit, for every later call on this instance.
	 */
	private int timeoutConnection = 5000;
	/**
	 * Read timeout in milliseconds used by both lookups.
	 */
	private int timeoutSocket = 10000;
	private HttpClient httpclient;
	private HttpParams httpParameters;
	private Context context=null;
	
	public GetLocationByTelephony(Context context){
		this.context=context;
	}
	/**
	 * 获取当前基站对照表信息
	 * 
	 * @return
	 */
	public CellIDInfo getAPInformation() {
		CellIDInfo cellid = null;
		// Only GSM cells are covered: without a registered operator code or a GsmCellLocation
		// (CDMA, no cell yet) null is returned.
		TelephonyManager mTelNet = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		if (mTelNet != null && mTelNet.getNetworkOperator().length() >= 3
				&& mTelNet.getCellLocation() instanceof GsmCellLocation) {
			cellid = new CellIDInfo();
			String operator = mTelNet.getNetworkOperator(); // 返回已注册的运营商数字代码，即MNC和MCC的结合。
			// The first three digits of the operator code are the MCC and the rest is the MNC.
			cellid.mobileCountryCode = operator.substring(0, 3);
			cellid.mobileNetworkCode = operator.substring(3);
			GsmCellLocation location = (GsmCellLocation) mTelNet.getCellLocation();
			cellid.cellId = location.getCid();
			cellid.locationAreaCode = location.getLac();
		}
		return cellid;
	}
	
	/**
	 * 判断两个基站相对应信息是否相同
	 * @param cellid1
	 * @param cellid2
	 * @return boolean
	 */
	public boolean isSameCellIDInfo(CellIDInfo cellid1,CellIDInfo cellid2){
		boolean isSame=false;		
		// Compares cell id, country code, network code, area code and radioType; the string fields
		// are compared with equals, so they must be non-null on cellid1.
		if(cellid1.cellId==cellid2.cellId&&cellid1.mobileCountryCode.equals(cellid2.mobileCountryCode)
				&&cellid1.mobileNetworkCode.equals(cellid2.mobileNetworkCode)
				&&cellid1.locationAreaCode==cellid2.locationAreaCode&&cellid1.radioType.equals(cellid2.radioType)
				){
			isSame=true;
		}
		return isSame;
	}

	/**
	 * 根据 HttpPost获取经纬度 返回一个geopoint 对象
	 * 
	 * @return GeoPoint
	 */
	public GeoPoint getGeopointByTelephony(CellIDInfo cellid) {
		GeoPoint geopoint = null;
		httpParameters = new BasicHttpParams();
		timeoutConnection = 0;// 如果设置为0，均代表连接时间无限
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpclient = new DefaultHttpClient(httpParameters);

		final String URL_googleGPS = "http://www.google.com/loc/json";
		HttpPost post = new HttpPost(URL_googleGPS);
		try {

			// The request body carries fixed protocol fields plus a cell_towers array holding the
			// one cell.
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);
			JSONObject tower = telephonyAP(cellid);

			JSONArray towerarray = new JSONArray();
			towerarray.put(tower);

			holder.put("cell_towers", towerarray);

			StringEntity query = new StringEntity(holder.toString());
			post.setEntity(query);

			HttpResponse resp = null;
			try {
				// A failed send returns null at once; the finally block still aborts the post.
				resp = httpclient.execute(post);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + " can't get latitude and longitude by AP cell info, you need to restart cellphone!");
				return geopoint;
			}
			HttpEntity entity = resp.getEntity();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = null;
			while ((result = buffReader.readLine()) != null) {
				strBuff.append(result);
			}
			// The reply must hold a location object with latitude and longitude; anything else
			// throws, is logged, and leaves the result null.
			JSONObject json = new JSONObject(strBuff.toString());
			JSONObject subjosn = new JSONObject(json.getString("location"));

			// Coordinates become integers at six decimal places, the millionths of a degree that
			// GeoPoint holds, as the E6 getters below show.
			int lat = Tools.double2Int(subjosn.getString("latitude"), 6);
			int lng = Tools.double2Int(subjosn.getString("longitude"), 6);
			geopoint = new GeoPoint(lat, lng);

		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		} finally {
			// Aborting releases the connection in every outcome, and the client is dropped so each
			// call builds a fresh one.
			post.abort();
			httpclient = null;
		}
		return geopoint;
	}

	/**
	 * Only the four cell fields are sent; radioType is not included.
	 */
	private JSONObject telephonyAP(CellIDInfo cellid) throws JSONException {
		JSONObject tower = new JSONObject();

		tower.put("mobile_country_code", cellid.mobileCountryCode);
		tower.put("mobile_network_code", cellid.mobileNetworkCode);
		tower.put("cell_id", cellid.cellId);
		tower.put("location_area_code", cellid.locationAreaCode);
		return tower;
	}

	private OnGetLocalOkListener mLocalOkListener = null;

	public void setOnGetLocalOkListener(OnGetLocalOkListener listener) {
		this.mLocalOkListener = listener;
	}

	/**
	 * 根据经纬度获取本地地址详细信息
	 * 
	 * @param latitude
	 *            断点上的纬度值
	 * @param longitude
	 *            断点上的经度值
	 * @return String
	 */
	public String getLocalAddressByGeopoint(double latitude, double longitude) {
		String line = "";
		// A point at exactly 0,0 is treated as no position and returns an empty string without a
		// request.
		if (latitude != 0 || longitude != 0) {
			String lat = String.valueOf(latitude);
			String lng = String.valueOf(longitude);
			HttpURLConnection conn = null;
			try {
				URL url = new URL("http://maps.google.cn/maps/geo?key=abcdefg&q=" + lat + "," + lng);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);// 不用缓存机制
				conn.setConnectTimeout(timeoutConnection);// 连接超时
				conn.setReadTimeout(timeoutSocket);// 读取超时
				conn.setRequestMethod("GET");
				InputStream inputStream = conn.getInputStream();
				InputStreamReader inStreamReader = new InputStreamReader(inputStream, "utf-8");
				BufferedReader bufReader = new BufferedReader(inStreamReader);
				StringBuffer bufStr = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					bufStr.append(line);
				}
				line = bufStr.toString();
				if (line != null && line.length() > 0) {
					System.out.println("55");
					JSONObject jsonobject = new JSONObject(line);
					// The Placemark array is walked to its end, so the address of the last entry
					// is returned; an empty array gives an empty string.
					JSONArray jsonArray = new JSONArray(jsonobject.get("Placemark").toString());
					line = "";
					for (int i = 0; i < jsonArray.length(); i++) {
						line = jsonArray.getJSONObject(i).getString("address");
					}
				}
			} catch (Exception e) {
				// 查询失败时返回空字符串
				line = "";
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			System.out.println("d333=" + line);
		}
		return line;
	}

	/**
	 * 根据经纬度获取本地地址详细信息
	 * 
	 * @param geoPoint
	 * @return String
	 */
	public String getLocalAddressByGeopoint(GeoPoint geoPoint) {
		// GeoPoint stores millionths of a degree, so dividing by 1E6 gives degrees: 39904200
		// becomes 39.9042.
		return getLocalAddressByGeopoint(geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6);
	}

	/**
	 * Callback type for delivering an address string.
	 */
	public interface OnGetLocalOkListener {
		public void onGetOk(String line);
	}
}
