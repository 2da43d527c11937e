// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (not served by any registry):
// query-string parameters, form body parameters and file parts, kept in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Each entry is {name, value}; value is a String or, for body files, a File. */
	public final List<Object[]> queryParams = new ArrayList<Object[]>();
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
