// Stand-in for the Baidu navigation SDK's BNaviSettingManager: keeps the navigator settings the
// app sets (there is no navigator to apply them to).
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {

	private static int dayNightMode;
	private static int showTotalRoadConditionBar;
	private static int voiceMode;
	private static int powerSaveMode;
	private static int realRoadCondition;

	public static void setDayNightMode(int mode) {
		dayNightMode = mode;
	}

	public static void setShowTotalRoadConditionBar(int mode) {
		showTotalRoadConditionBar = mode;
	}

	public static void setVoiceMode(int mode) {
		voiceMode = mode;
	}

	public static void setPowerSaveMode(int mode) {
		powerSaveMode = mode;
	}

	public static void setRealRoadCondition(int mode) {
		realRoadCondition = mode;
	}
}
