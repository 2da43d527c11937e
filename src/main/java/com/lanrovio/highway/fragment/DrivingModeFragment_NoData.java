/*
 * Inflates the divingmode_nodata layout and does nothing else; it keeps no state and reads no
 * arguments.
 */
package com.lanrovio.highway.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovio.highway.R;

/**
 * The third pane of DrivingMode_Main: shown on the diagram tab when GetCurrentPosition answers
 * that the vehicle is not on a highway.
 */
public class DrivingModeFragment_NoData extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.divingmode_nodata, container, false);
	}
}
