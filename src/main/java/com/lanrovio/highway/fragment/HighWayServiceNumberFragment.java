/*
 * Shows two buttons: one opens the phone dialer with a fixed service number, and the other opens
 * MorePhoneActivity.
 */
package com.lanrovio.highway.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.MorePhoneActivity;

public class HighWayServiceNumberFragment extends Fragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_highway_service_number, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here, after onCreateView has inflated the layout. Both buttons
		// share this fragment as their click listener, and onClick tells them apart by id.
		Button call = (Button) getView().findViewById(R.id.btnFragmentHighWayServiceNumberCall);
		Button more = (Button) getView().findViewById(R.id.btnFragmentHighWayServiceNumberMore);
		call.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFragmentHighWayServiceNumberCall:
			// ACTION_DIAL only fills in the dialer, so the user still places the call and no call
			// permission is needed.
			Intent  intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:96122"));
			startActivity(intent);
			break;
		case R.id.btnFragmentHighWayServiceNumberMore:
			Intent intent2 = new Intent(getActivity(), MorePhoneActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
