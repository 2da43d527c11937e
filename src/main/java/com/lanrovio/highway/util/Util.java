/*
 * Static helpers for device identity, hashing, input checks and connectivity; none keeps state,
 * and each reads the system services it needs from the given context.
 */
package com.lanrovio.highway.util;

import java.security.MessageDigest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 通用工具
 */
public class Util {

	/**
	 * 设备号：IMEI，取不到时用ANDROID_ID，再取不到时用15个0（不少于4位）
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure here, such as an absent telephony service or a refused permission, is
			// swallowed and leaves id null, so the fallbacks run.
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		// Ids shorter than 4 characters count as unusable, the same as null.
		if (id == null || id.length() < 4) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.length() < 4) {
			id = "000000000000000";
		}
		return id;
	}

	/**
	 * 本机号码，取不到时为null
	 */
	public static String getNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
				// digits, so 16 bytes always give 32 characters; a byte of -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
