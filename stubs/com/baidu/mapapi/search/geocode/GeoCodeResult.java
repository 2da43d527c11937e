// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult. The app does no
// forward geocoding, so this is only the type its listeners name.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
