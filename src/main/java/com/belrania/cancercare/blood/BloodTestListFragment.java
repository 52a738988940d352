/*
 * Shows the active profile's blood tests in a list and opens a BloodTestRecordFragment to edit a
 * tapped test or create a new one. onViewCreated sets up the list and then calls onObtainData,
 * which loads the profiles, stores the active one, and loads that profile's tests. The fields set
 * there are read later by the title, the click listener's callbacks and the menu handlers. Change
 * callbacks from the record fragment keep each test's calendar event in step: a new event when a
 * test is added, and an update or DELETED mark when one is edited or removed. The chart item
 * passes the loaded tests to BloodCountChartBuilder in an Intent.
 */
package com.belrania.cancercare.blood;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.BloodTest;
import com.belrania.cancercare.model.BloodTestCollection;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class BloodTestListFragment extends ListsBaseFragment {

	/**
	 * Filled by onObtainData; the chart action casts this same list to ArrayList before putting it
	 * in the Intent.
	 */
	private List<BloodTest> bloodTests;
	/**
	 * Active profile from the last load; new tests and the calendar event collections in the
	 * callbacks are built against it.
	 */
	private Profile profile;
	/**
	 * Only when true does the title append the profile name, giving the blood counts string, then
	 * " - ", then the display name.
	 */
	private boolean hasMultipleProfiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		return inflater.inflate(R.layout.general_item_list, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This menu supplies the add and chart items that onOptionsItemSelected handles.
		inflater.inflate(R.menu.general_list_menu_add_chart, menu);
	}

	@Override
	protected CharSequence getTitle() {
		// Reads profile and hasMultipleProfiles, so it reflects whatever onObtainData last loaded.
		return getString(R.string.blood_counts)
				+ (hasMultipleProfiles ? " - " + profile.getDisplayName() : "");
	}

	/**
	 * The profile must be resolved first because the blood test collection is queried for that
	 * profile; the call also refreshes the fields used by the title and menu.
	 */
	protected ListAdapter onObtainData() {
		ContentResolver contentResolver = getSupportActivity()
				.getContentResolver();

		ProfileCollection profileCollection = new ProfileCollection(
				contentResolver);
		profileCollection.load();
		profile = profileCollection.getActiveProfile();
		hasMultipleProfiles = profileCollection.hasMultipleProfiles(); 

		BloodTestCollection bloodTestCollection = new BloodTestCollection(
				profile, contentResolver);
		bloodTestCollection.load();

		bloodTests = bloodTestCollection.getBloodTests();

		return new BloodTestArrayAdapter(
				getSupportActivity(), bloodTests);
	}

	@SuppressLint("NewApi")
	protected void onPrepareList(ListView list) {
		list.setFastScrollAlwaysVisible(false);
		list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);

		ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		onPrepareList(listView);
		BloodTestItemClickListener listener = new BloodTestItemClickListener(
				BloodTestRecordFragment.class);
		listView.setOnItemClickListener(listener);
		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Data is loaded only after the click listener and single-choice mode are in place, and
		// the adapter is attached last.
		ListAdapter listAdapter = onObtainData();
		setListAdapter(listAdapter);
	}

	/**
	 * Opens the tapped test in a record fragment through HomeActivity; the back stack tag is
	 * "fragment-" plus the class name, the same tag the add action uses.
	 */
	private final class BloodTestItemClickListener implements
			AdapterView.OnItemClickListener {
		private Class<BloodTestRecordFragment> mClass;

		public BloodTestItemClickListener(Class<BloodTestRecordFragment> clazz) {
			this.mClass = clazz;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			parent.setSelection(position);
			Adapter adapter = parent.getAdapter();
			// The cast relies on the adapter's items being the BloodTest objects passed to
			// BloodTestArrayAdapter.
			final BloodTest bloodTest = (BloodTest) adapter.getItem(position);

			BloodTestRecordFragment newFragment = BloodTestRecordFragment
					.newInstance(bloodTest);
			newFragment
					.setChangeListener(new BloodTestRecordFragment.ItemChangeListener() {

						// The record fragment calls this after saving an edited test that was not
						// NEW. The linked event takes the test's timestamp and counts.
						public void changed() {
							int eventId = bloodTest.getEventId();
							// An event id of 0 means the test has no calendar event, so nothing is
							// loaded or saved.
							if (eventId != 0) {
								ContentResolver contentResolver = getSupportActivity()
										.getContentResolver();
								CalendarEventCollection eventCollection = new CalendarEventCollection(
										profile, contentResolver);
								CalendarEvent event = eventCollection
										.load(eventId);
								if (event != null) {
									event.setDate(bloodTest.getTimestamp());
									event.setSubject(bloodTest.getBloodCountString());
									event.setStatus(CalendarEvent.Status.CHANGED);
									event.save();
								}
							}
						}

						public void added() {

						}

						// Marks the linked event DELETED rather than removing it; if load returns
						// null the call does nothing.
						public void deleted() {
							int eventId = bloodTest.getEventId();
							if (eventId != 0) {
								ContentResolver contentResolver = getSupportActivity()
										.getContentResolver();
								CalendarEventCollection eventCollection = new CalendarEventCollection(
										profile, contentResolver);
								CalendarEvent event = eventCollection
										.load(eventId);
								if (event != null) {
									event.setStatus(CalendarEvent.Status.DELETED);
									event.save();
								}
							}
						}

						public void saved() {

						}
					});

			((HomeActivity) getSupportActivity()).replaceFragment(newFragment,
					"fragment-" + mClass.getName());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
		case R.id.menu_add: {
			final ContentResolver contentResolver = getSupportActivity()
					.getContentResolver();
			// A fresh test for the active profile, built with id 0; it reaches the record fragment
			// unsaved.
			final BloodTest bloodTest = new BloodTest(0, profile,
					contentResolver);

			BloodTestRecordFragment newFragment = BloodTestRecordFragment
					.newInstance(bloodTest);
			newFragment
					.setChangeListener(new BloodTestRecordFragment.ItemChangeListener() {

						public void changed() {

						}

						// Runs once the record fragment has saved the new test, so the event takes
						// its final timestamp and counts and points to the test as its child.
						public void added() {
							CalendarEvent event = new CalendarEvent(0, profile,
									contentResolver);
							event.setType(CalendarEvent.Type.BLOOD_TEST);
							event.setDate(bloodTest.getTimestamp());
							event.setChild(bloodTest);
							event.setSubject(bloodTest.getBloodCountString());
							event.save();
						}

						public void deleted() {

						}

						public void saved() {

						}
					});

			((HomeActivity) getSupportActivity()).replaceFragment(newFragment,
					"fragment-" + BloodTestRecordFragment.class.getName());
			isHandled = true;
			break;
		}

		case R.id.menu_chart: {
			Intent chartIntent = new Intent(getSupportActivity(),
					BloodCountChartBuilder.class);
			// The loaded tests travel under the "blood_tests" key; the cast needs getBloodTests to
			// have returned an ArrayList.
			chartIntent.putParcelableArrayListExtra("blood_tests",
					(ArrayList<BloodTest>) bloodTests);
			startActivity(chartIntent);
			isHandled = true;
			break;
		}
		default: {
			// Items not handled here fall through to the base class.
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return isHandled;
	}
}
