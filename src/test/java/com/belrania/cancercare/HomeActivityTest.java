/*
 * Drives HomeActivity under Robolectric to check navigation: the menu list, the home page buttons,
 * the back stack and the sliding menu. Each test starts a fresh activity with Pages.start, then
 * runs the main looper with Pages.idle after clicks and back presses so that posted fragment
 * changes and delays have run before asserting. PAGES gives the fragment class expected at each
 * menu position, in the order of Pages' HOME to ABOUT constants.
 */
package com.belrania.cancercare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belrania.cancercare.aboutus.AboutUsFragment;
import com.belrania.cancercare.account.AccountFragment;
import com.belrania.cancercare.blood.BloodTestListFragment;
import com.belrania.cancercare.calendar.CalendarFragment;
import com.belrania.cancercare.home.HomeFragment;
import com.belrania.cancercare.medication.MedicationListFragment;
import com.belrania.cancercare.resource.ResourceListFragment;
import com.belrania.cancercare.tools.ToolsFragment;
import com.belrania.cancercare.tracker.TrackerListFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.time.Duration;

import org.holoeverywhere.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * Index i is the fragment that menu position i opens; the home page buttons map to positions 1
	 * to 6.
	 */
	private static final Class<?>[] PAGES = { HomeFragment.class, CalendarFragment.class,
			BloodTestListFragment.class, MedicationListFragment.class, TrackerListFragment.class,
			AccountFragment.class, ResourceListFragment.class, ToolsFragment.class, AboutUsFragment.class };

	private static SlidingMenu menu(HomeActivity activity) {
		return activity.addonSlidingMenu().getSlidingMenu();
	}

	@Test
	public void startsOnTheHomePageWithTheNineEntryMenuClosed() {
		HomeActivity activity = Pages.start();
		assertTrue(Pages.current(activity) instanceof HomeFragment);
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getSubtitle());
		assertEquals(9, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(menu(activity).isMenuShowing());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void everyMenuEntryOpensItsPageAndClosesTheMenu() {
		HomeActivity activity = Pages.start();
		// Walking backwards ends on HOME (position 0), which is why the subtitle is the home one
		// afterwards.
		for (int page = PAGES.length - 1; page >= 0; page--) {
			menu(activity).showMenu();
			Fragment fragment = Pages.open(activity, page);
			assertEquals(PAGES[page], fragment.getClass());
			assertTrue(fragment.isResumed());
			assertFalse(menu(activity).isMenuShowing());
		}
		assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void reselectingTheCurrentPageOpensItAgain() {
		HomeActivity activity = Pages.start();
		Fragment tools = Pages.open(activity, Pages.TOOLS);
		// Picking the page already shown puts a new fragment in place rather than keeping the old
		// one.
		assertNotSame(tools, Pages.open(activity, Pages.TOOLS));
		assertTrue(Pages.current(activity) instanceof ToolsFragment);
	}

	@Test
	public void everyHomeButtonOpensItsPageAndBackReturnsHome() {
		HomeActivity activity = Pages.start();
		int[] buttons = { R.id.health_calendar, R.id.blood_counts, R.id.medication_record, R.id.tracker,
				R.id.profiles, R.id.resources };
		// buttons[i] opens PAGES[i + 1]: calendar through resources. Each click pushes one back
		// stack entry and back pops it to home.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Pages.idle();
			assertEquals(PAGES[i + 1], Pages.current(activity).getClass());
			assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
			activity.onBackPressed();
			Pages.idle();
			assertTrue(Pages.current(activity) instanceof HomeFragment);
			assertFalse(menu(activity).isMenuShowing());
		}
	}

	@Test
	public void pickingTheCurrentPageWithAStackClearsItAndOpensThePage() {
		HomeActivity activity = Pages.start();
		activity.findViewById(R.id.blood_counts).performClick();
		Pages.idle();
		// After the blood page was pushed over home, picking HOME in the menu leaves an empty back
		// stack.
		assertTrue(Pages.open(activity, Pages.HOME) instanceof HomeFragment);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void moreAndUpToggleTheMenu() {
		HomeActivity activity = Pages.start();
		// More opens the menu; with an empty stack each Up then toggles it: closed, then open
		// again.
		shadowOf(activity).clickMenuItem(R.id.menu_more);
		Pages.idle();
		assertTrue(menu(activity).isMenuShowing());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(menu(activity).isMenuShowing());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(menu(activity).isMenuShowing());
	}

	@Test
	public void upWithAStackPopsInsteadOfToggling() {
		HomeActivity activity = Pages.start();
		activity.findViewById(R.id.tracker).performClick();
		Pages.idle();
		// With an entry on the stack, Up pops back to home and leaves the menu closed.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Pages.idle();
		assertTrue(Pages.current(activity) instanceof HomeFragment);
		assertFalse(menu(activity).isMenuShowing());
	}

	@Test
	public void backOnAnEmptyStackTogglesTheMenuAfter100ms() {
		HomeActivity activity = Pages.start();
		activity.onBackPressed();
		// Idling 99 ms and then 1 ms pins the delay at exactly 100 ms; back with the menu showing
		// then closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertFalse(menu(activity).isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(menu(activity).isMenuShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		Pages.idle();
		assertFalse(menu(activity).isMenuShowing());
	}

	@Test
	public void backKeyUpFinishesOnTheHomePageOrWithTheMenuShowing() {
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.CALENDAR);
		// Away from home with the menu closed, back key up is not handled and the activity stays;
		// with the menu showing it is handled and finishes.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		assertFalse(activity.isFinishing());
		menu(activity).showMenu();
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		assertTrue(activity.isFinishing());

		activity = Pages.start();
		// On the home page, back key up finishes at once.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		assertTrue(activity.isFinishing());
	}
}
