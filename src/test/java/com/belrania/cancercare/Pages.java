package com.belrania.cancercare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import com.belrania.cancercare.blood.BloodComponentFactory;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;
import com.belrania.cancercare.tracker.TrackerComponentFactory;
import com.belrania.cancercare.tracker.TrackerFieldFactory;

import canceraidserver.CancerAidServer;

import java.time.Duration;

import org.holoeverywhere.app.Fragment;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts HomeActivity as the launcher does and opens its pages as a user would. */
public final class Pages {
	public static final int HOME = 0, CALENDAR = 1, BLOOD = 2, MEDICATION = 3, TRACKER = 4,
			PROFILES = 5, RESOURCES = 6, TOOLS = 7, ABOUT = 8;

	private static ActivityController<HomeActivity> home;

	private Pages() {
	}

	public static HomeActivity start() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = home.get();
		// The factories load on a thread of their own; wait until all three lists are there.
		long end = System.currentTimeMillis() + 10000;
		while ((BloodComponentFactory.getComponents().isEmpty() || TrackerComponentFactory.getList().isEmpty()
				|| TrackerFieldFactory.getList().isEmpty()) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		idle();
		return activity;
	}

	/** Turns the device: the activity started last is made again from its saved state. */
	public static HomeActivity rotate() {
		home.recreate();
		idle();
		return home.get();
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

	/** Presses the positive button of the dialog shown last. */
	public static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static Profile profile(Context context) {
		ProfileCollection profiles = new ProfileCollection(context.getContentResolver());
		profiles.load();
		return profiles.getActiveProfile();
	}

	/** The active profile's calendar event of that id, or null. */
	public static CalendarEvent event(Context context, int id) {
		return new CalendarEventCollection(profile(context), context.getContentResolver()).load(id);
	}

	/** The intent as the platform hands it to the activity started: through a parcel. */
	public static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** The server stand-in for each test; the app's tasks run on the calling thread, their results
	 * are posted to the main looper. */
	public static ExternalResource server() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				CancerAidServer.start(Integer.parseInt(CancerCareApplication.SERVER_PORT));
				ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			}

			@Override
			protected void after() {
				CancerAidServer.stop();
			}
		};
	}
}
