// Stand-in for AMap's AMapNaviListener: the engine events the stand-in AMapNavi reports.
package com.amap.api.navi;

/**
 * Declares only these five of the many callbacks of AMap's navigation listener.
 */
public interface AMapNaviListener {
	void onInitNaviSuccess();

	void onInitNaviFailure();

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorInfo);

	void onStartNavi(int type);
}
