/*
 * Holds shared constants for service endpoint URLs, each built by joining a base host and a path,
 * along with process-wide HTTP clients and the external storage path. The HttpUtils client has a
 * 60-second timeout and caching turned off.
 */
package com.lanrovio.api;

import android.app.Activity;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;

import net.tsz.afinal.FinalHttp;

public class IMP extends Activity {
	/** 百度地图地址 */
	public static final String Server = "http://api.map.baidu.com/";

	/** 服务器地址 */
	public static final String ServerIP = "http://192.168.0.110:8080/";

	// 道路上报接口地址
	public static final String road_report = ServerIP
			+ "gsapp/androidUpload";
	/** 百度天气服务器 */
	public static final String weather = Server + "telematics/v3/weather";

	public static final String ServerIP1 = "http://192.168.0.220:8080/";
	public static final String ServerIP_test="http://203.0.113.168:7005/";
	// 路况信息接口地址
	public static final String road_list = ServerIP
			+ "gsapp/services/GsServices/road_list";

	public final static FinalHttp fh = new FinalHttp();

	public final static HttpUtils utilhttp = getHttpUtils();

	/**
	 * Declared after utilhttp, so this null initializer runs after getHttpUtils has stored the
	 * client, which leaves the field null afterwards while utilhttp keeps the instance.
	 */
	private static HttpUtils _utilhttp = null;

	private static HttpUtils getHttpUtils() {
		if (_utilhttp == null) {
			// Timeout of 1000 * 60 = 60000 ms.
			_utilhttp = new HttpUtils(1000 * 60);
		}
		// An expiry of 0 for both settings means cached responses are not reused.
		_utilhttp.configDefaultHttpCacheExpiry(0);// 设置缓存时间
		_utilhttp.configCurrentHttpCacheExpiry(0);
		return _utilhttp;
	}

	public static final String SDCARD = Environment
			.getExternalStorageDirectory() + "";

	public IMP() {
	}
}
