/*
 * Builds a screen of six buttons. Each button opens one section by creating a new fragment and
 * passing it to HomeActivity.replaceFragment, tagged "fragment-" plus that fragment's class name.
 * The fragment adds the home menu to the action bar and sets the subtitle to the home string each
 * time it resumes. In that menu, the more item toggles the activity's sliding menu after a 100 ms
 * delay. The help item is consumed without any action, and any other item goes to the superclass.
 */
package com.belrania.cancercare.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.account.AccountFragment;
import com.belrania.cancercare.blood.BloodTestListFragment;
import com.belrania.cancercare.calendar.CalendarFragment;
import com.belrania.cancercare.medication.MedicationListFragment;
import com.belrania.cancercare.resource.ResourceListFragment;
import com.belrania.cancercare.tracker.TrackerListFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;

public class HomeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Called only because setHasOptionsMenu(true) was set.
	 */
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu, menu);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.home_view);

		// Every click handler casts the host to HomeActivity, so this fragment must be hosted by
		// that activity or the click throws ClassCastException.
		Button healthCalendarButton = (Button) view
				.findViewById(R.id.health_calendar);
		healthCalendarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new fragment. Its tag reads, for example,
				// "fragment-com.belrania.cancercare.calendar.CalendarFragment".
				Fragment calendarFragment = new CalendarFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						calendarFragment,
						"fragment-" + CalendarFragment.class.getName());
			}
		});

		Button bloodCountsButton = (Button) view.findViewById(R.id.blood_counts);
		bloodCountsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment bloodTestListFragment = new BloodTestListFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						bloodTestListFragment,
						"fragment-" + BloodTestListFragment.class.getName());
			}
		});
		
		Button medicationRecordButton = (Button) view
				.findViewById(R.id.medication_record);
		medicationRecordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment medicationListFragment = new MedicationListFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						medicationListFragment,
						"fragment-" + MedicationListFragment.class.getName());
			}
		});

		Button trackerButton = (Button) view.findViewById(R.id.tracker);
		trackerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment trackerListFragment = new TrackerListFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						trackerListFragment,
						"fragment-" + TrackerListFragment.class.getName());
			}
		});

		Button profilesButton = (Button) view.findViewById(R.id.profiles);
		profilesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment accountFragment = new AccountFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						accountFragment,
						"fragment-" + AccountFragment.class.getName());
			}
		});

		Button resourcesButton = (Button) view.findViewById(R.id.resources);
		resourcesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment resourceListFragment = new ResourceListFragment();
				((HomeActivity) getSupportActivity()).replaceFragment(
						resourceListFragment,
						"fragment-" + ResourceListFragment.class.getName());
			}
		});

		return view;
	}

	/**
	 * Left empty; all button wiring is done in onCreateView.
	 */
	@Override
	public void onViewCreated(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set on every resume rather than once, so the subtitle is applied again whenever this
		// fragment returns to the front.
		getSupportActionBar().setSubtitle(getString(R.string.home));
	}

	public boolean onOptionsItemSelected(
			MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_more:
			// The Handler is bound to the calling thread's looper, so the toggle runs on that
			// thread.
			Handler handler = new Handler();

			// The toggle runs 100 ms later, after this method has already returned true.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					((HomeActivity)getSupportActivity()).addonSlidingMenu().toggle();
				}
			}, 100);

			break;
		// The help item returns true with no action, so the superclass never sees it.
		case R.id.menu_help:
			
			break;
		default:
			// Unknown ids return whatever the superclass decides, instead of the true returned for
			// handled items.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
}
