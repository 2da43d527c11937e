/*
 * Compound view that inflates a layout with one round location button and adds it as a child.
 * Clicks on that button are passed to the LocationClick listener given by setLocationClick. Setup
 * errors during inflation are caught and printed, so the view can end up without a button.
 */
package com.lanrovio.highway.wuhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

public class LocationControlImgView extends RelativeLayout implements OnClickListener{
	private RoundImageView location;
	private LocationClick locationClick;
	public void setLocationClick(LocationClick locationClick){
		this.locationClick = locationClick;
	}
	public LocationControlImgView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LocationControlImgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		try{
			// Inflated with a null root, so the layout's own root layout parameters are not
			// applied and addView uses default ones.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.location_controls_layout, null);
			location = (RoundImageView)view.findViewById(R.id.location);
			location.setOnClickListener(this);
			addView(view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public interface LocationClick {
		public void onclick(View view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			// Requires setLocationClick to have been called first, or this throws a
			// NullPointerException.
			locationClick.onclick(v);
			break;

		default:
			break;
		}
	}
	
	public void refreshZoomButtonStatus(int zoom) {

	}
}
