// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiDetailResult. The app asks for
// no place details, so this is only the type its listeners name.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
