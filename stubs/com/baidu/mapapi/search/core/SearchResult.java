// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult: the base of every
// search and geocoder result, telling whether anything was found.
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * This stub has only two codes, with none of the SDK's others, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
