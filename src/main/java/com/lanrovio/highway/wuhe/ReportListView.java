/*
 * Builds itself from report_lv when constructed and keeps the round image with id report_lv. That
 * image's clicks pass through this view's own onClick to whichever ReportListViewClick was set.
 * The listener is read at click time, so setting it after inflation is enough.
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
 * Wraps the round road-report list button from report_lv and forwards its clicks to a
 * ReportListViewClick.
 */
public class ReportListView extends RelativeLayout implements OnClickListener {

	private RoundImageView report;
	private ReportListViewClick reportListClick;

	public void setReportListClick(ReportListViewClick reportListClick) {
		this.reportListClick = reportListClick;
	}

	/**
	 * Constructor used when the view is inflated from XML.
	 */
	public ReportListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two-argument constructor delegates here with style 0, so init runs once per instance
	 * either way.
	 */
	public ReportListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// An inflation failure is only logged and leaves report null.
		try {
			// A null root drops the layout's root layout parameters, so addView gives the child
			// RelativeLayout's default wrap-content size.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.report_lv, null);
			report = (RoundImageView) view.findViewById(R.id.report_lv);
			report.setOnClickListener(this);
			addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface ReportListViewClick {
		public void onclick(View view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_lv:
			// setReportListClick must be called before the first click.
			reportListClick.onclick(v);
			break;

		default:
			break;
		}
	}
}
