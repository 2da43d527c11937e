// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture/compass switches the app sets.
package com.baidu.mapapi.map;

public final class UiSettings {

	private boolean compassEnabled = true;

	UiSettings() {
	}

	/**
	 * The flag is only stored here; nothing is drawn, unlike the SDK, which shows or hides the
	 * compass.
	 */
	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
