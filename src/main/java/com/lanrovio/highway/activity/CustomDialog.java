/*
 * Builds a dialog whose window has a fixed size given in dp and is centred on screen.
 */
package com.lanrovio.highway.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog with the given layout and style, centred and sized width x height in dp. The content
 * view is set in the constructor, so its views can be looked up before the first show.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Converts dp to pixels, rounding to nearest: 300 dp at density 1.5 gives 450.5, truncated
		// to 450, while 301 dp gives 452.
		params.width = (int) (width * density + 0.5f);
		params.height = (int) (height * density + 0.5f);
		params.gravity = Gravity.CENTER;
		// The changed attributes take effect only once they are written back to the window.
		window.setAttributes(params);
	}
}
