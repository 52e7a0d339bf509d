/*
 * Lets a client read the current location and send an action type.
 */
package com.wm.powergps.app;

public interface IService1999 {
	public BroadcastInfo getCurrentLocationFmService();
	public void setActionTypeFmClient(String actionType);
}
