// Stand-in for HoloEverywhere's org.holoeverywhere.addon.AddonSlidingMenu (not served by Maven Central).
package org.holoeverywhere.addon;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

import org.holoeverywhere.app.Activity;

/**
 * Puts a SlidingMenu into the activity once it is created: the activity's content (with the action
 * bar, if the action bar slides) above, the behind view under it.
 */
public class AddonSlidingMenu extends Addon {
	private static final String KEY_OPEN = "SlidingActivityHelper.open";

	@Override
	public Part attach(Activity activity) {
		return new AddonSlidingMenuA(activity);
	}

	public static class AddonSlidingMenuA extends Part {
		private final Activity mActivity;
		private final SlidingMenu mSlidingMenu;
		private boolean mSlidingActionBar;

		public AddonSlidingMenuA(Activity activity) {
			mActivity = activity;
			mSlidingMenu = new SlidingMenu(activity);
		}

		public SlidingMenu getSlidingMenu() {
			return mSlidingMenu;
		}

		public void setBehindContentView(View view) {
			mSlidingMenu.setMenu(view);
		}

		public void setSlidingActionBarEnabled(boolean slidingActionBar) {
			mSlidingActionBar = slidingActionBar;
		}

		public void toggle() {
			mSlidingMenu.toggle();
		}

		public void showContent() {
			mSlidingMenu.showContent();
		}

		/**
		 * Moves the window's content root (with the action bar) or only the content into the menu's
		 * upper layer, then opens the menu if the saved state says it was open.
		 */
		@Override
		public void onPostCreate(Bundle savedInstanceState) {
			ViewGroup parent = mSlidingActionBar ? (ViewGroup) mActivity
					.getWindow().getDecorView() : (ViewGroup) mActivity
					.findViewById(android.R.id.content);
			View above = parent.getChildAt(0);
			parent.removeView(above);
			mSlidingMenu.setContent(above);
			parent.addView(mSlidingMenu, 0);
			if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
				mSlidingMenu.showMenu();
			} else {
				mSlidingMenu.showContent();
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putBoolean(KEY_OPEN, mSlidingMenu.isMenuShowing());
		}
	}
}
