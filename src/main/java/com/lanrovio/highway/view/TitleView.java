/*
 * Inflates title_view into itself and keeps the left button and the title text view; setTitle and
 * setLeftButton only change those two views.
 */
package com.lanrovio.highway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrovio.highway.R;

/**
 * 自定义标题栏：左按钮、标题、右按钮
 */
public class TitleView extends FrameLayout {

	private Button mLeftButton;
	private TextView mTitle;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true the inflated views become children of this frame, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		mLeftButton = (Button) findViewById(R.id.left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
	}

	public void setTitle(String text) {
		mTitle.setText(text);
	}

	/**
	 * 左按钮：text为null时保留布局中的返回样式
	 */
	public void setLeftButton(String text, final OnLeftButtonClickListener listener) {
		if (text != null) {
			mLeftButton.setText(text);
		}
		// Every call makes the button visible. listener must be non-null, since each click calls
		// it without a check.
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}
}
