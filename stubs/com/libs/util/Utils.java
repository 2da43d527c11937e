// Stand-in for com.libs.util.Utils (a helper library no registry serves): quiet close, screen size,
// a bitmap decoded scaled down to about the screen size, and the empty-text test.
package com.libs.util;

import java.io.Closeable;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class Utils {
	public static void closeSilent(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Decodes the file with the power-of-two sample size that keeps it no smaller than the screen. */
	public static Bitmap loadBitmapByPath(Activity activity, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int[] screen = getScreenSize(activity);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= screen[0] && opts.outHeight / (sample * 2) >= screen[1]) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
