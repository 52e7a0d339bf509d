/*
 * Plain holder for one tracked batch: its id, batch number, time string, duration, lock flag and a
 * display form of the duration, read and written through getters and setters.
 */
package com.wm.powergps.app;

public class LocationInfo {
    private int          id            =0;              
    private int          batch        =0;  
    /**
     * Stored as an int; nothing here derives durationTimeShow from it, so callers set both.
     */
    private int           duration         =0;         
    private String       infotime;   
    /**
     * Defaults to false, and infotime to null, until set.
     */
    private boolean islock=false;
    private String durationTimeShow="";//需要展示的时间，如20分，根据持续时间进行转换
    public int getId(){
    	return this.id;
    }                          
    public void setId(int value){
    	this.id=value;
    }
    public int getBatch(){
    	return this.batch;
    }  	
    public void setBatch(int value){
    	this.batch=value;
    }
    public String getInfotime(){
    	return this.infotime;
    }   
    public void setInfotime(String value){
    	this.infotime=value;
    }
    public int getDuration(){
    	return this.duration;
    }
    public void setDuration(int value){
    	this.duration=value;
    }
    public boolean getIslock(){
    	return islock;
    }
    public void setIslock(boolean islock){
    	this.islock=islock;
    }
	public String getDurationTimeShow() {
		return durationTimeShow;
	} 
	public void setDurationTimeShow(String durationTimeShow){
		this.durationTimeShow=durationTimeShow;
	}
        
}
