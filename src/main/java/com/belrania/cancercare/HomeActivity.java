/*
 * Main screen that pairs a navigation menu with a content area where the chosen fragment is shown.
 * Wide layouts hold the menu in the layout as a fixed panel; other layouts put it in a sliding
 * drawer behind the content. NavigationAdapter tracks the selected index in mCurrentPage and has
 * NavigationItem swap the content fragment, clearing the back stack first. onCreate builds the
 * menu and loads the component factories on a worker thread, and onPostCreate starts the server
 * check and sign-in on another thread.
 */
package com.belrania.cancercare;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.aboutus.AboutUsFragment;
import com.belrania.cancercare.account.AccountFragment;
import com.belrania.cancercare.account.CheckinTask;
import com.belrania.cancercare.account.SignUpActivity;
import com.belrania.cancercare.blood.BloodComponentFactory;
import com.belrania.cancercare.blood.BloodTestListFragment;
import com.belrania.cancercare.calendar.CalendarFragment;
import com.belrania.cancercare.home.HomeFragment;
import com.belrania.cancercare.medication.MedicationListFragment;
import com.belrania.cancercare.model.Account;
import com.belrania.cancercare.model.AccountCollection;
import com.belrania.cancercare.resource.ResourceListFragment;
import com.belrania.cancercare.tools.ToolsFragment;
import com.belrania.cancercare.tracker.TrackerComponentFactory;
import com.belrania.cancercare.tracker.TrackerFieldFactory;
import com.belrania.cancercare.tracker.TrackerListFragment;
import com.belrania.cancercare.widget.NavigationBaseAdapter;
import com.belrania.cancercare.widget.NavigationBaseItem;
import com.belrania.cancercare.widget.NavigationListRowView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

import org.holoeverywhere.addon.AddonSlidingMenu;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

@Activity.Addons("SlidingMenu")
public class HomeActivity extends Activity implements
		FragmentManager.OnBackStackChangedListener {
	private static final String KEY_PAGE = "page";
	private boolean mCreatedByThemeManager = false;
	private Handler mHandler;
	private NavigationAdapter navigationAdapter;
	private OnMenuClickListener mOnMenuClickListener;
	/**
	 * Index into the navigation list, -1 until the first selection; it is saved across recreation
	 * under KEY_PAGE.
	 */
	private int mCurrentPage = -1;
	/**
	 * True only on a fresh start; a recreate by the theme manager also clears it, so the first
	 * page is not opened again.
	 */
	private boolean mFirstRun;
	/**
	 * True when the layout holds the menu as a fixed panel instead of a sliding drawer.
	 */
	private boolean mStaticSlidingMenu;
    
	public interface OnMenuClickListener {
		public void onMenuClick(int page);
	}

	public AddonSlidingMenu.AddonSlidingMenuA addonSlidingMenu() {
		return (AddonSlidingMenu.AddonSlidingMenuA) addon(AddonSlidingMenu.class);
	}

	/**
	 * Takes the menu width as a fraction of the screen width; if the dimension were 80% on a
	 * 1080-pixel screen, the menu would be 864 pixels wide.
	 */
	private int computeMenuWidth() {
		return (int) getResources()
				.getFraction(R.dimen.demo_menu_width,
						getResources().getDisplayMetrics().widthPixels, 1);
	}
	
	private void connect() {
		boolean connected = CancerCareApplication.isConnected(this);
		if (connected&&!connected) {
			ContentResolver contentResolver = getContentResolver();
			AccountCollection ac = new AccountCollection(contentResolver);
			ac.load();
			List<Account> accounts = ac.getAccounts();
			if (accounts.size() == 0) {
				// No account yet: open the sign-up screen
				Intent intent = new Intent(this, SignUpActivity.class);
				startActivity(intent);
			} else {
				// Prefers the account that is logged in, and falls back to the first active
				// account.
				Account account = ac.getLoggedInAccount();
				if (account==null) {
					account = ac.getFirstActiveAccount();
				}
				autoLogin(account);
			}
		}
	}

	private void autoLogin(Account account) {
		CheckinTask checkinTask = new CheckinTask();
		checkinTask.execute(account);
	}
	
	private void loadInitData() {
		// Each factory gets the activity through getInstance before its load call; this runs on a
		// worker thread started in onCreate.
		BloodComponentFactory.getInstance(this);
		BloodComponentFactory.load();
		TrackerComponentFactory.getInstance(this);
		TrackerComponentFactory.load();
		TrackerFieldFactory.getInstance(this);
		TrackerFieldFactory.load();
	}
	
	private View makeMenuView(Bundle savedInstanceState) {
		return prepareMenuView(getLayoutInflater().inflate(R.layout.menu),
				savedInstanceState);
	}

	@SuppressLint("NewApi")
	public void onBackPressed() {
		// With nothing left to pop, back toggles the sliding menu after 100 ms.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					addonSlidingMenu().toggle();
				}
			}, 100L);
		}
	}

	@Override
	public void onBackStackChanged() {
		// In sliding mode the up arrow is always on (set in onCreate); with the fixed panel it
		// shows only while the back stack has entries.
		if (mStaticSlidingMenu) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(
					getSupportFragmentManager().getBackStackEntryCount() > 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mFirstRun = savedInstanceState == null;
		Bundle instate = instanceState(savedInstanceState);
		super.onCreate(instate);
		mCreatedByThemeManager = getIntent().getBooleanExtra(
				":holoeverywhere:createbythememanager", false);
		if (mCreatedByThemeManager) {
			mFirstRun = false;
		}
		if (instate != null) {
			// A restored state without a saved page falls back to the first entry.
			mCurrentPage = instate.getInt(KEY_PAGE, 0);
		}
		final ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.app_name);

		setContentView(R.layout.content);
		final AddonSlidingMenu.AddonSlidingMenuA addonSM = addonSlidingMenu();
		final SlidingMenu sm = addonSM.getSlidingMenu();
		final View menu = findViewById(R.id.menu);
		// No menu view in the layout means a narrow screen, so the menu goes into the sliding
		// drawer and the home button toggles it.
		if (menu == null) {
			mStaticSlidingMenu = false;
			ab.setDisplayHomeAsUpEnabled(true);
			addonSM.setBehindContentView(makeMenuView(instate));
			addonSM.setSlidingActionBarEnabled(true);
			sm.setBehindWidth(computeMenuWidth());
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			sm.setSlidingEnabled(true);
		} else {
			mStaticSlidingMenu = true;
			// The drawer gets an empty view and sliding is turned off, because the menu is already
			// on screen.
			addonSM.setBehindContentView(new View(this));
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			sm.setSlidingEnabled(false);
			prepareMenuView(menu, instate);
		}
		
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		
		new Thread(new Runnable() {

            @Override
            public void run() {
                loadInitData();
            }
        }).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home acts as back with the fixed panel or when there is a stack to pop; otherwise it
			// opens or closes the drawer.
			if (mStaticSlidingMenu
					|| getSupportFragmentManager().getBackStackEntryCount() > 0) {
				onBackPressed();
			} else {
				addonSlidingMenu().toggle();
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Bundle instate = instanceState(savedInstanceState);
		if (mCreatedByThemeManager && instate != null) {
			// Keep the sliding menu closed when the activity was recreated
			// by ThemeManager
			instate.putBoolean("SlidingActivityHelper.open", false);
			instate.putBoolean("SlidingActivityHelper.secondary", false);
		}
		super.onPostCreate(instate);
		
		// The server check blocks, so it runs off the main thread.
		new Thread(new Runnable() {

            @Override
            public void run() {
                connect();
            }
        }).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_PAGE, mCurrentPage);
	}

	public void postDelayed(Runnable runnable, long delay) {
		if (mHandler == null) {
			// The handler is created on first use and bound to the main looper, so delayed tasks
			// run on the UI thread.
			mHandler = new Handler(getMainLooper());
		}
		mHandler.postDelayed(runnable, delay);
	}

	private View prepareMenuView(View view, Bundle savedInstanceState) {
		// The order of these entries fixes the indexes that mCurrentPage refers to.
		navigationAdapter = new NavigationAdapter();
		navigationAdapter.add(HomeFragment.class, R.string.home);
		navigationAdapter.add(CalendarFragment.class, R.string.health_calendar);
		navigationAdapter.add(BloodTestListFragment.class, R.string.blood_counts);
		navigationAdapter.add(MedicationListFragment.class, R.string.medication_record);
		navigationAdapter.add(TrackerListFragment.class, R.string.diagnosis_treatment);
		navigationAdapter.add(AccountFragment.class, R.string.profiles);
		navigationAdapter.add(ResourceListFragment.class, R.string.resources);
		navigationAdapter.add(ToolsFragment.class, R.string.tools);
		navigationAdapter.add(AboutUsFragment.class, R.string.about_us);
		// On a fresh start mCurrentPage is -1, which onItemSelected turns into 0 and treats as a
		// click, so the home fragment opens. After recreation the saved index is passed without a
		// click.
		navigationAdapter.onItemSelected(mCurrentPage, mFirstRun);
		ListView lv = (ListView) view.findViewById(R.id.list);
		lv.setAdapter(navigationAdapter);
		lv.setOnItemClickListener(navigationAdapter);
		return view;
	}

	public void replaceFragment(Fragment fragment) {
		replaceFragment(fragment, null);
	}

	public void replaceFragment(Fragment fragment, String backStackName) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, fragment);
		// Only a named transaction goes on the back stack, so back can undo it; an unnamed one
		// replaces the content outright.
		if (backStackName != null) {
			transaction.addToBackStack(backStackName);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	public void setOnMenuClickListener(
			OnMenuClickListener onMenuClickListener) {
		mOnMenuClickListener = onMenuClickListener;
	}

	private class NavigationItem extends NavigationBaseItem {

		public final Class<? extends Fragment> clazz;

		public final int title;

		/**
		 * When set, this text is shown instead of the title resource.
		 */
		public String titleString;

		public NavigationItem(Class<? extends Fragment> clazz, int title) {
			this.clazz = clazz;
			this.title = title;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NavigationListRowView view = makeView(convertView, parent);
			if (titleString != null) {
				view.setLabel(titleString);
			} else {
				view.setLabel(title);
			}
			view.setSelectionHandlerColorResource(R.color.holo_blue_dark);
			// The selection handle shows only on the row at mCurrentPage; notifyDataSetInvalidated
			// redraws it after a change.
			view.setSelectionHandlerVisiblity(position == mCurrentPage);
			return view;
		}

		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			// The back stack is emptied one entry at a time so that the new fragment replaces the
			// root content.
			while (fm.popBackStackImmediate()) {
				fm.executePendingTransactions();
			}
			Fragment fragment = Fragment.instantiate(clazz);
			replaceFragment(fragment);
			// Pending transactions run now so the fragment is attached before the drawer closes
			// 100 ms later.
			fm.executePendingTransactions();
			postDelayed(new Runnable() {

				@Override
				public void run() {
					addonSlidingMenu().showContent();
				}
			}, 100);
		}

	}

	private final class NavigationAdapter extends NavigationBaseAdapter
			implements AdapterView.OnItemClickListener {

		public NavigationAdapter() {
            super(HomeActivity.this);
        }

		public void add(Class<? extends Fragment> clazz, int title) {
			add(new NavigationItem(clazz, title));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemSelected(position, true);
		}

		public void onItemSelected(int position, boolean byClick) {
			if (position < 0) {
				position = 0;
			}
			// An early return happens for the current page unless it is clicked while the back
			// stack has entries. Even then the item's onClick runs, so the fragment is still
			// rebuilt. For example, a restore with a saved page of 3 rebuilds page 3 without
			// notifying the listener.
			if (mCurrentPage == position
					&& (!byClick || getSupportFragmentManager()
							.getBackStackEntryCount() <= 0)) {
				if (mCurrentPage == position) {
					((NavigationItem) getItem(position)).onClick(null);
				}
				return;
			}
			// Otherwise the new index is stored and the listener is told about it. Only a click
			// swaps the fragment before the list is redrawn.
			mCurrentPage = position;
			if (mOnMenuClickListener != null) {
				mOnMenuClickListener.onMenuClick(position);
			}
			if (byClick) {
				((NavigationItem) getItem(position)).onClick(null);
			}
			notifyDataSetInvalidated();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity when the drawer is open or the home fragment is in the
		// content area; any other case goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean exiting = false;
			SlidingMenu sm = addonSlidingMenu().getSlidingMenu();
			if (sm.isMenuShowing()) {
				exiting = true;
			} else {
				Fragment currentActiveFragment = (Fragment) getSupportFragmentManager()
						.findFragmentById(R.id.content);
				if (currentActiveFragment instanceof HomeFragment)
					exiting = true;
			}

			if (exiting) {
				finish();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
