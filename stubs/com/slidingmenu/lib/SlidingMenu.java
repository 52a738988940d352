// Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu (not served by Maven Central).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the menu behind the content. Showing the menu shifts the content right by the behind width
 * and uncovers the menu; showing the content puts it back. While the menu shows, a touch on the
 * content shows the content again; while it is hidden, a swipe to the right that starts in the
 * left margin (TOUCHMODE_MARGIN) opens it. Nothing moves while sliding is disabled. No animation.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private final int mMargin;
	private final int mTouchSlop;
	private float mDownX = -1;
	/** Set while this view, not a child, takes the current touch. */
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Called once, before setBehindWidth. */
	public void setMenu(View menu) {
		mMenu = menu;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		update();
	}

	/** Called once, after setMenu. */
	public void setContent(View content) {
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		update();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mMenu.getLayoutParams().width = width;
		mMenu.requestLayout();
		update();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled) {
			showContent();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (mSlidingEnabled) {
			mMenuShowing = true;
			update();
		}
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void update() {
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		}
		if (mContent != null) {
			mContent.setTranslationX(mMenuShowing ? mBehindWidth : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mMenuShowing) {
			mTracking = ev.getX() >= mBehindWidth;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mTouchModeAbove == TOUCHMODE_MARGIN && ev.getX() < mMargin ? ev.getX() : -1;
			mTracking = false;
		} else {
			mTracking = mDownX >= 0 && ev.getX() - mDownX > mTouchSlop;
		}
		return mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTracking && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mTracking = false;
			toggle();
		}
		return mTracking;
	}
}
