package com.wm.powergps.weather;

import android.app.Activity;

/**
 * 复制库
 */
public class CopyDatabase extends Activity {
	
}
