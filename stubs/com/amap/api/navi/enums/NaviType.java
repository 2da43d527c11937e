// Stand-in for AMap's NaviType: the kinds of guidance startNavi takes.
package com.amap.api.navi.enums;

public class NaviType {

	public static final int GPS = 1;
	public static final int EMULATOR = 2;
}
