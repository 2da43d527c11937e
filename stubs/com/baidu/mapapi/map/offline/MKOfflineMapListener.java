// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMapListener: told on the
// main thread when a city's offline download changes (type MKOfflineMap.TYPE_DOWNLOAD_UPDATE).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int cityID);
}
