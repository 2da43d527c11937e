// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLUpdateElement: the download
// state of one city's offline map: status and ratio (percent done).
package com.baidu.mapapi.map.offline;

/**
 * This stub has no cityName or size field, and of the SDK's status values it has only these three,
 * with no SUSPENDED.
 */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int FINISHED = 4;

	public int cityID;
	public int status;
	public int ratio;
}
