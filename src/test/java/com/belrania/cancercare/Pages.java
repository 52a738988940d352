package com.belrania.cancercare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.belrania.cancercare.blood.BloodComponentFactory;
import com.belrania.cancercare.tracker.TrackerComponentFactory;
import com.belrania.cancercare.tracker.TrackerFieldFactory;

import java.time.Duration;

import org.holoeverywhere.app.Fragment;
import org.robolectric.Robolectric;

/** Starts HomeActivity as the launcher does and opens its pages as a user would. */
public final class Pages {
	public static final int HOME = 0, CALENDAR = 1, BLOOD = 2, MEDICATION = 3, TRACKER = 4,
			PROFILES = 5, RESOURCES = 6, TOOLS = 7, ABOUT = 8;

	private Pages() {
	}

	public static HomeActivity start() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The factories load on a thread of their own; wait until all three lists are there.
		long end = System.currentTimeMillis() + 10000;
		while ((BloodComponentFactory.getComponents().isEmpty() || TrackerComponentFactory.getList().isEmpty()
				|| TrackerFieldFactory.getList().isEmpty()) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		idle();
		return activity;
	}

	/** Picks a page in the navigation menu. */
	public static Fragment open(HomeActivity activity, int page) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(page, null, list), page, page);
		idle();
		return current(activity);
	}

	public static Fragment current(HomeActivity activity) {
		return (Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Runs what the main looper has, delayed posts included. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
