/* Stand-in for the Baidu map SDK (no registry serves it): the listener type BMapManager.init takes. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
