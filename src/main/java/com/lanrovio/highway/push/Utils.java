/*
 * Wraps the package manager lookup of manifest meta-data, so callers get a string or null instead
 * of handling a checked exception.
 */
package com.lanrovio.highway.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Helpers for the push service.
 */
public class Utils {

	/**
	 * Reads a meta-data value of the application element of the manifest (e.g. "api_key"). Returns
	 * null when the application has no meta-data or the key is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String apiKey = null;
		try {
			// GET_META_DATA is required; without it metaData is left null and every key reads as
			// missing.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				// getString gives null for a value that is not a string (a number typed in the
				// manifest), so the value is read as an object.
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					apiKey = value.toString();
				}
			}
		} catch (NameNotFoundException e) {
			// Only logged; the method then returns null, as it does for a missing key.
			e.printStackTrace();
		}
		return apiKey;
	}
}
