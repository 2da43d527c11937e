// Stand-in for AMap's AMapNaviViewListener: the stand-in AMapNaviView has no buttons of its own,
// so it reports no events.
package com.amap.api.navi;

public interface AMapNaviViewListener {
}
