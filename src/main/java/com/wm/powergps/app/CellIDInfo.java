/*
 * Describes one mobile cell by id, country and network codes, area code and radio type, and
 * compares two such descriptions.
 */
package com.wm.powergps.app;

public class CellIDInfo {
	public int cellId = -1;
	public String mobileCountryCode = "";
	public String mobileNetworkCode = "";
	public int locationAreaCode = 0;
	public String radioType = "";

	/**
	 * True only when all five fields agree; a null argument gives false, and this object's string
	 * fields must be non-null.
	 */
	public boolean equals(CellIDInfo cellid2) {
		if (this == null || cellid2 == null) {
			return false;
		}

		boolean flag = this.cellId == cellid2.cellId
				&& this.mobileCountryCode.equals(cellid2.mobileCountryCode)
				&& this.mobileNetworkCode.equals(cellid2.mobileNetworkCode)
				&& this.locationAreaCode == cellid2.locationAreaCode
				&& this.radioType.equals(cellid2.radioType);
		return flag;
	}
}
