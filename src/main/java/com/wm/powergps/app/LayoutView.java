/*
 * A View that takes every touch event for itself, printing a trace line for each call.
 */
package com.wm.powergps.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LayoutView extends View{
	public LayoutView(Context context) {
		super(context);
	}
	
	public LayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public LayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true without calling super marks each event consumed here, so the normal
		// dispatch never reaches onTouchEvent or any touch listener.
		System.out.println("1 dispatchTouchEvent");
		return true;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		System.out.println("1 onInterceptTouchEvent");
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("1 touch event");
	return true;
	}
	

}
