/*
 * Robolectric test of GetLocationByTelephony.getAPInformation with a shadowed TelephonyManager,
 * covering a GSM cell, a CDMA cell and an empty network operator.
 */
package com.wm.powergps.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetLocationByTelephonyTest {
	@Test
	public void cellInfoNeedsAnOperatorAndAGsmCell() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		GetLocationByTelephony telephony = new GetLocationByTelephony(context);
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(9365, 3721);
		// The operator string splits into a three-digit country code "460" and the network code
		// "00".
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setCellLocation(gsm);
		CellIDInfo cell = telephony.getAPInformation();
		assertEquals("460", cell.mobileCountryCode);
		assertEquals("00", cell.mobileNetworkCode);
		assertEquals(3721, cell.cellId);
		assertEquals(9365, cell.locationAreaCode);

		// a CDMA phone, then no registered network (airplane mode)
		shadowOf(tm).setCellLocation(new CdmaCellLocation());
		// A CDMA cell location yields null.
		assertNull(telephony.getAPInformation());
		shadowOf(tm).setCellLocation(gsm);
		shadowOf(tm).setNetworkOperator("");
		// An empty operator also yields null even with a GSM cell present.
		assertNull(telephony.getAPInformation());
	}
}
