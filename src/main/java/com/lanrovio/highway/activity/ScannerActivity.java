/*
 * Shows the scanner_layout screen; onCreate only sets that content view after the superclass
 * setup.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrovio.highway.R;

public class ScannerActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scanner_layout);
		
		
	}
}
