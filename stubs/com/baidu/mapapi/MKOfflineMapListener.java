// Stand-in for the Baidu map SDK's MKOfflineMapListener: offline map download events; the
// stand-in downloads nothing, so it never calls it.
package com.baidu.mapapi;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
