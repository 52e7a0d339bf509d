/*
 * Checks DifferentTime formatting from a seconds count or from two time strings with several
 * patterns, in English and Chinese forms.
 */
package com.wm.powergps.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DifferentTimeTest {
	@Test
	public void formatsHoursMinutesAndDays() {
		assertEquals("01:15", new DifferentTime(4500, "HH:mm").getFormatTime_EN());
		// The extra 59 seconds do not change the HH:mm result, matching 4500 s above.
		assertEquals("01:15", new DifferentTime("2012-08-09 09:00:00", "2012-08-09 10:15:59", "HH:mm").getFormatTime_EN());
		assertEquals("1Day01:01:01", new DifferentTime(90061, "d:h:m:s").getFormatTime_EN());
		assertEquals("2天00:00", new DifferentTime(2 * 86400, "d h:m").getFormatTime_CN());
	}
}
