// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLSearchRecord: one entry of the
// offline-map city catalogue; a province has its cities in childCities, a city has none (null).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Size of the city's map data in bytes. */
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;

	@Override
	public String toString() {
		return cityName + "(" + cityID + ")";
	}
}
