/*
 * Builds itself from navigation_controls_layout at construction and keeps the round image found
 * there. That image's clicks pass through this view's own onClick to the registered
 * NavigationImgClick. The listener is read only when a click arrives, so it can be set any time
 * after inflation.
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

/**
 * Wraps the round navigation button from navigation_controls_layout and forwards its clicks to a
 * NavigationImgClick.
 */
public class NavigationControlImgView extends RelativeLayout implements OnClickListener {

	private RoundImageView navigation;
	private NavigationImgClick navigationClick;

	public void setNavigationClick(NavigationImgClick navigationClick) {
		this.navigationClick = navigationClick;
	}

	/**
	 * Constructor used when the view is inflated from XML.
	 */
	public NavigationControlImgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both XML constructors end here, so init runs exactly once per instance.
	 */
	public NavigationControlImgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// An inflation failure is only logged and leaves navigation null.
		try {
			// Inflated with a null root, so the layout's root layout parameters are ignored and
			// addView gives the child RelativeLayout's default wrap-content size.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.navigation_controls_layout, null);
			navigation = (RoundImageView) view.findViewById(R.id.navigation_img);
			navigation.setOnClickListener(this);
			addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface NavigationImgClick {
		public void onclick(View view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_img:
			// setNavigationClick must be called before the first click.
			navigationClick.onclick(v);
			break;

		default:
			break;
		}
	}
}
