// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo: one place of a search
// result, with the fields the app reads.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * This stub has no uid or city field, unlike the SDK's PoiInfo.
 */
public class PoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
}
