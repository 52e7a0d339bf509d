/*
 * Static helpers: BigDecimal rounding with a chosen mode, the current time as formatted text,
 * fixed-width text for a double, decimal strings parsed to int by dropping the dot, a sleep that
 * ignores interrupts, delayed dismissal of a ProgressDialog on a new thread, and Handler message
 * sending. main prints sample rounding results.
 */
package com.wm.powergps.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Tools {
	private static String tag = Tools.class.getSimpleName();
	/***
	 * 
	 * @param v
	 *            ,double double 类型
	 * @param scale
	 *            ,小数位数,
	 * @param roundingMode
	 * @return roundingMode = 0 ROUND_UP 远离零方向舍入，向绝对值最大的方向舍入，只要舍弃位非0即进位。(向上）
	 * @return roundingMode = 1 ROUND_DOWN 总是沿绝对值最大值相反的方向舍入。( 往数字越小的方向舍入）
	 * @return roundingMode = 2 ROUND_CEILING 如果BigDecimal为正，则做ROUND_UP；如果为负，则做ROUND_DOWN
	 * @return roundingMode = 3 ROUND_FLOOR 如果BigDecimal为正，则作ROUND_DOWN；如果为负，则做ROUND_UP
	 * @return roundingMode = 4 ROUND_HALF_UP 向（距离）最近的一边舍入，除非两边（的距离）是相等,如果是这样，向上舍入, 1.55保留一位小数结果为1.6(四舍五入）
	 * @return roundingMode = 5 ROUND_HALF_DOWN 向（距离）最近的一边舍入，除非两边（的距离）是相等,如果是这样，向下舍入, 1.55保留一位小数结果为1.5(四舍五入）
	 * @return roundingMode = 6 ROUND_HALF_EVEN 向（距离）最近的一边舍入，除非两边（的距离）是相等,如果是这样，如果保留位数是奇数，使用
	 *         ROUND_HALF_UP ，如果是偶数，使用ROUND_HALF_DOWN
	 */
	public static double round(double v, int scale, int roundingMode) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 12.345 rounds as written.
		BigDecimal bd = BigDecimal.valueOf(v);
		// roundingMode takes BigDecimal's legacy int constants 0 to 6, and values outside that
		// range throw IllegalArgumentException; round(12.345, 2, 4) gives 12.35.
		return bd.setScale(scale, roundingMode).doubleValue();
	}
	/**
	 * Demo only: round(-12.3401, 2, 0) prints -12.35, and round(12.345, 2, 6) prints 12.34 because
	 * the kept digit 4 is even.
	 */
	public static void main(String[] args){
		System.out.println(Tools.round(12.3401, 2, 0));
		System.out.println(Tools.round(-12.3401, 2, 0));
		System.out.println(Tools.round(12.349, 2, 1));
		System.out.println(Tools.round(-12.349, 2, 1));
		System.out.println(Tools.round(12.3401, 2, 2));
		System.out.println(Tools.round(-12.349, 2, 2));
		System.out.println(Tools.round(12.349, 2, 3));
		System.out.println(Tools.round(-12.3401, 2, 3));
		System.out.println(Tools.round(12.345, 2, 4));
		System.out.println(Tools.round(12.3449, 2, 4));
		System.out.println(Tools.round(-12.345, 2, 4));
		System.out.println(Tools.round(-12.3449, 2, 4));
		System.out.println(Tools.round(12.345, 2, 5));
		System.out.println(Tools.round(12.3449, 2, 5));
		System.out.println(Tools.round(-12.345, 2, 5));
		System.out.println(Tools.round(-12.3449, 2, 5));
		System.out.println(Tools.round(12.346, 2, 6));
		System.out.println(Tools.round(12.345, 2, 6));
	}
	/**
	 * 返回系统当前时间
	 * 
	 * @param timeForamt
	 *            时间格式
	 * @return 返回字符型日期时间
	 */
	public static String systemTime(String timeForamt) {
		java.util.Calendar MyDate = Calendar.getInstance();
		MyDate.setTime(new Date());
		// A new formatter is built per call with the default locale and time zone; a bad pattern
		// throws IllegalArgumentException.
		SimpleDateFormat lFormat = new SimpleDateFormat(timeForamt);
		return lFormat.format(MyDate.getTime());

	}
	/**
	 * 
	 * @param value 传入要转换值
	 * @param headerLength 传以小数点为分隔符左边整数的长度，返回结果以headerLength+1+tailLenght长度,不足左边以空格补全
	 * @param tailLenght 传以小数点为分隔符右边小数点后面的长度,返回结果以headerLength+1+tailLenght长度,不足右边以0补全
	 * @return 返回长headerLength+1+tailLenght的 String 类型。
	 */
	public static String digital2FixedText(double value, int headerLength, int tailLenght){
		String s = String.valueOf(value);
		int dotPosition = s.indexOf('.');
		String tail = s.substring(dotPosition + 1);
		String zeroStr = "";
		for(int i=0;i<tailLenght;i++){
			zeroStr += "0";
		}
		String spaceStr = "";
		for(int i=0;i<headerLength;i++){
			spaceStr += " ";
		}
		// The fraction is padded with zeros or cut, never rounded: 1.239 with tailLenght 2 gives
		// "23", and 3.5 gives "50".
		tail = (tail + zeroStr).substring(0, tailLenght);
		String header = s.substring(0, dotPosition);
		// A header longer than headerLength is kept whole, and a shorter one is right-aligned with
		// spaces: 3.5 with 4 and 2 becomes "   3.50".
		if(header.length() < headerLength){
			header = spaceStr + header;
			header = header.substring(header.length() - headerLength, header.length());
		}
		// tailLenght 0 leaves an empty tail, so the result has no dot.
		if(tail.equals("")){
			 s = header;
		}else{
			s = header+ "." + tail;
		}
		return s;
	}
	
	/**
	 * Drops the dot and keeps at most dotLength fraction digits: ("12.345", 2) gives 1234,
	 * ("12.3", 2) gives 123 without padding. Any exception, such as null input or an int overflow,
	 * yields 0.
	 */
	public static int double2Int(String doubleStr,int dotLength){
		int result = 0;
		try {
			int dotPosition = doubleStr.indexOf(".");
			if (dotPosition < 0) {
				result = Integer.parseInt(doubleStr);
				return result;
			} else {
				String head = doubleStr.substring(0, doubleStr.indexOf("."));
				String tail = doubleStr.substring(dotPosition + 1);
				if (dotLength <= tail.length()) {
					tail = tail.substring(0, dotLength);
				}
				return Integer.parseInt(head + tail);
			}

		} catch (Exception e) {

		}
		return result;
	}
	/**
	 * 
	 * @param doubleStr
	 * @return 去掉小数点后的整数值，小数部分全部保留，转换失败返回0
	 */
	public static int double2Int(String doubleStr){
		// Being longer than any possible fraction, this dotLength keeps every digit: "3.14" gives
		// 314.
		int dotLength = doubleStr.length() + 1;
		return double2Int(doubleStr,dotLength);
	}
	public static void sleep(int timeMillis){
		try {
			// The interrupt is swallowed, and because Thread.sleep clears the flag when it throws,
			// callers cannot see it.
			Thread.sleep(timeMillis);
		} catch (InterruptedException e) {
		}
	}
	
	public static void disMissDialog(final ProgressDialog _dialog, final int timeMillis){
		// Waits timeMillis on a new thread, then dismisses the dialog if it is still showing;
		// finally dismisses it even if the sleep is interrupted, and a null dialog is ignored.
		new Thread(){
			@Override
			public void run() {
				try{
					Thread.sleep(timeMillis); 
				}catch(Exception exception){
					exception.printStackTrace();
				}finally{
					if (_dialog != null ) {
						if(_dialog.isShowing()){
							_dialog.dismiss();
						}
					}
				}
			}
		}.start();
	}
	
	public static void sendMessage(Handler handler,int what){
		try {
			// The message comes from the handler's own pool, and any failure, such as a null
			// handler, is only logged.
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(tag, "sendMessage error:"+e.getMessage());
		}
	}
}
