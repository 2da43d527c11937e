// Stand-in for com.libs.util.DensityUtil (a helper library no registry serves): the screen width
// in pixels.
package com.libs.util;

import android.content.Context;

public class DensityUtil {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
