// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served
// by any registry): a container that keeps a menu behind the content and shows it by moving the
// content aside, leaving the behind offset of the content on screen (with the shadow at its edge);
// a tap on that part, or back, hides the menu again. The secondary menu is kept but stays hidden
// (only showMenu is called). There is no drag or animation, so touch mode, fade and scroll scale
// are only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private boolean mShowing;

	public SlidingMenu(Context context) {
		super(context);
		// Searched in this order by findViewById, so the menu's views are found first.
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		update();
	}

	public FrameLayout getContentFrame() {
		return mContent;
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu, true);
	}

	public void setMode(int mode) {
		mMode = mode;
		update();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The secondary shadow is only kept. dispatchDraw draws just the primary shadow, whereas the
	 * SlidingMenu library draws this one beside the secondary menu.
	 */
	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		update();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/** Shows the menu: on the left in LEFT and LEFT_RIGHT mode, on the right in RIGHT mode. */
	public void showMenu() {
		mShowing = true;
		update();
	}

	public void showContent() {
		mShowing = false;
		update();
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	private void update() {
		boolean right = mMode == RIGHT;
		mMenu.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(INVISIBLE);
		LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
		lp.leftMargin = right ? mBehindOffset : 0;
		lp.rightMargin = right ? 0 : mBehindOffset;
		mMenu.setLayoutParams(lp);
		int width = Math.max(0, getWidth() - mBehindOffset);
		mContent.setTranslationX(!mShowing ? 0 : right ? -width : width);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			update();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = (int) mContent.getTranslationX();
			if (mMode == RIGHT) {
				mShadowDrawable.setBounds(edge + getWidth(), 0, edge + getWidth() + mShadowWidth, getHeight());
			} else {
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
	}

	/** While a menu is shown, a tap on the part of the content still on screen hides it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mShowing && onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mShowing && onContent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean onContent(MotionEvent ev) {
		float x = ev.getX() - mContent.getTranslationX();
		return x >= 0 && x < mContent.getWidth();
	}
}
