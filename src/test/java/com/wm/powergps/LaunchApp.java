/*
 * Robolectric run that starts the app through the test support launcher and prints the tab titles,
 * the current tab's activity class and every non-empty text in that activity's view tree.
 */
package com.wm.powergps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.wm.powergps.testsupport.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does and prints the main screen (mvn -q test -Dtest=LaunchApp). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() {
		AppStart app = AppStart.launch();
		TabWidget tabs = app.main.get().getTabHost().getTabWidget();
		StringBuilder titles = new StringBuilder("Tabs:");
		// Each title is read from the android.R.id.title view inside the tab's indicator.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
		}
		System.out.println(titles);
		System.out.println("Current tab: " + app.main.get().getCurrentActivity().getClass().getSimpleName());
		print(app.main.get().getCurrentActivity().getWindow().getDecorView());
	}

	/**
	 * Depth-first walk: a non-empty TextView is printed with a two-space indent at any depth, then
	 * each child of a ViewGroup is visited in order.
	 */
	private static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
