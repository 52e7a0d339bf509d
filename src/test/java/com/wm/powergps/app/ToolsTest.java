package com.wm.powergps.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tools.round rounds 12.345 as written, not as its binary value. */
public class ToolsTest
{
	// roundingMode values from Tools.round's doc (BigDecimal.ROUND_HALF_*).
	private static final int HALF_UP = 4, HALF_DOWN = 5, HALF_EVEN = 6;

	@Test
	public void roundsHalfUpDownAndEven()
	{
		assertEquals(12.35, Tools.round(12.345, 2, HALF_UP), 0);
		assertEquals(-12.35, Tools.round(-12.345, 2, HALF_UP), 0);
		assertEquals(12.34, Tools.round(12.345, 2, HALF_DOWN), 0);
		assertEquals(-12.34, Tools.round(-12.345, 2, HALF_DOWN), 0);
		assertEquals(12.34, Tools.round(12.345, 2, HALF_EVEN), 0);
		assertEquals(-12.34, Tools.round(-12.345, 2, HALF_EVEN), 0);
	}
}
