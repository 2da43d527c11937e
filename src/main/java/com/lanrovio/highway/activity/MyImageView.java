/*
 * Plain ImageView with a path string that starts null and holds whatever setPath last stored.
 */
package com.lanrovio.highway.activity;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that remembers the path of the picture file it shows.
 */
public class MyImageView extends ImageView {

	private String path;

	public MyImageView(Context context) {
		super(context);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
