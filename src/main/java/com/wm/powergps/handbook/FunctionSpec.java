/*
 * Activity that only shows the static function description layout.
 */
package com.wm.powergps.handbook;

import android.app.Activity;
import android.os.Bundle;

import com.wm.powergps.main.R;

/**
 * 功能说明
 */
public class FunctionSpec extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functionspec1);
	}
}
