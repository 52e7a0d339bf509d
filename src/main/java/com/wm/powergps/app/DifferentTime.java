/*
 * Splits a span of seconds into days, hours, minutes and seconds and renders it as text such as
 * 1Day01:01:01. Both constructors compute the parts at once, and the lowercased format string
 * decides which parts the getFormatTime methods print: a d puts the day count in front, and h, m
 * and s add zero-padded fields joined by colons.
 */
package com.wm.powergps.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 用来计算相差的日期中的 ，天，小时，分钟，秒
 *
 */
public class DifferentTime {	
	private String formatTime="";
	
	public DifferentTime(long between,String formatTime){		
		this.formatTime=formatTime.toLowerCase();
		caculateTimeGap(between);
	}
	
	/**
	 * 
	 * @param begingTime 起始时间
	 * @param endTime 结束时间
	 * @param formatTime 显示的格式，如d:h:m:s 
	 */
	public DifferentTime(String begingTime,String endTime,String formatTime){		
		this.formatTime=formatTime.toLowerCase();
		
		SimpleDateFormat dfs=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// If a string fails to parse, that end keeps the current time, so the gap is measured
		// against now.
		Date begin=new Date();
		try {
			begin = dfs.parse(begingTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date end=new Date();
		try {
			end = dfs.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Milliseconds are cut to whole seconds before splitting.
		long between=(end.getTime()-begin.getTime())/1000;
		caculateTimeGap(between);
	}
	private String formatShorTime="";
	private String formatLongTime="";
	
	private String dayStr="";
	private String hourStr="";
	private String minuteStr="";
	private String secondStr="";

	public String getFormatTime_EN(){
		formatLongTime="";
		if(formatTime.indexOf("d")>-1){		
			if(day==1){
				formatLongTime+=day+"Day";
			}else{
				formatLongTime+=day+"Days";
			}		
		}	
		formatLongTime+=getTimeString();
		return formatLongTime;
	}
	public String getFormatTime_CN(){
		formatLongTime="";
		if(formatTime.indexOf("d")>-1){		
			formatLongTime+=day+"天";
		}
		formatLongTime+=getTimeString();
		return formatLongTime;
	}
	private String getTimeString(){
		String temp="";
		String split=":";
		if(formatTime.indexOf("h")>-1){		
			temp+=hourStr+split;
		}	
		if(formatTime.indexOf("m")>-1){		
			temp+=minuteStr+split;
		}	
		if(formatTime.indexOf("s")>-1){		
			temp+=secondStr+split;
		}
		if(temp.length()>0){
			// Drops the trailing colon; with none of h, m or s the result stays empty.
			temp=temp.substring(0, temp.length()-1);
		}
		return temp;		
	}
	private long day=0;
	private long hour=0;
	private long minute=0;
	private long second=0;
	public long getDay() {
		return day;
	}
	public void setDay(long day) {
		this.day = day;
	}
	public long getHour() {
		return hour;
	}
	public void setHour(long hour) {
		this.hour = hour;
	}
	
	public long getSecond() {
		return second;
	}
	public void setSecond(long second) {
		this.second = second;
	}
	/**
	 * 计算时间间隔的信息，天，小时，分钟，秒分别是多少
	 * @param between
	 */
	private void caculateTimeGap(long between){
		// Example: 90061 seconds gives day 1, hour 3661/3600 = 1, minute 61/60 = 1 and second 1.
		day=between/(24*3600);
		hour=between%(24*3600)/(3600);
		minute=between%(3600)/60;
		if(between<60){
			second=between;
		}else{
			second=between%60;
		}	
		//统一格式
		dayStr=String.valueOf(day);
		// Prefixing two zeros and keeping the last two characters turns 5 into 05; for a
		// non-negative span hours stay under 24 and minutes and seconds under 60, so two digits
		// hold them.
		hourStr="00"+String.valueOf(hour);
		hourStr=hourStr.substring(hourStr.length()-2);
		
		minuteStr="00"+String.valueOf(minute);
		minuteStr=minuteStr.substring(minuteStr.length()-2);
		
		secondStr="00"+ String.valueOf(second);
		secondStr=secondStr.substring(secondStr.length()-2);
	}
}
