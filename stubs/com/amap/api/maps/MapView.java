// Stand-in for AMap's MapView: the map surface inside the navigation view, drawn as a plain
// background.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private static final int BACKGROUND = 0xFFF2EFE9;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(BACKGROUND);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(BACKGROUND);
	}
}
