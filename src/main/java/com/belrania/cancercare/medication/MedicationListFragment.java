/*
 * Shows the active profile's medications as a list and opens an editing fragment for a tapped or
 * newly added item. When the view is created, onObtainData loads the profiles, stores the active
 * one and whether several exist, then loads that profile's medications into an adapter. getTitle
 * reads those two fields. The add menu and the tap listener read them too. Each path builds a
 * MedicationFragment with a change listener that keeps the linked calendar event in step, then
 * swaps the fragment into HomeActivity.
 */
package com.belrania.cancercare.medication;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Medication;
import com.belrania.cancercare.model.MedicationCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class MedicationListFragment extends ListsBaseFragment {
	/**
	 * Active profile from the latest onObtainData call; it scopes new medications and calendar
	 * event lookups.
	 */
	private Profile profile;
	/**
	 * When true, the title also carries the profile's display name.
	 */
	private boolean hasMultipleProfiles;

	@Override
	protected CharSequence getTitle() {
		// Gives the string resource alone, or that text plus " - " and the profile name when
		// several profiles exist. Before onObtainData runs the flag is false, so profile is not
		// read while still null.
		return new StringBuilder(getString(R.string.medication_record)).append(hasMultipleProfiles ? " - " + profile.getDisplayName() : "").toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag the menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_item_list, null);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Supplies the menu whose menu_add item is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.general_list_menu, menu);
	}

	/**
	 * Reads fresh from the content resolver on each call. Profiles load first because the
	 * medication query is scoped to the active profile. As a side effect it sets the profile and
	 * hasMultipleProfiles fields.
	 */
	protected ListAdapter onObtainData() {
		final ContentResolver resolver = getSupportActivity().getContentResolver();
		final ProfileCollection profiles = new ProfileCollection(resolver);
		profiles.load();

		profile = profiles.getActiveProfile();
		hasMultipleProfiles = profiles.hasMultipleProfiles();

		final MedicationCollection medications = new MedicationCollection(profile, resolver);
		medications.load();

		final List<Medication> items = medications.getMedications();
		return new MedicationArrayAdapter(getSupportActivity(), items);
	}

	@SuppressLint("NewApi")
	protected void onPrepareList(final ListView listView) {
		// Keeps the fast-scroll thumb hidden until the user scrolls, and places the scrollbar on
		// the right.
		listView.setFastScrollAlwaysVisible(false);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
	}

	@Override
	public void onViewCreated(final View view) {
		super.onViewCreated(view);

		final ListView listView = getListView();
		// Fast scroll is turned on before onPrepareList adjusts how it is shown.
		listView.setFastScrollEnabled(true);
		onPrepareList(listView);

		// The class is used only to build the tag passed to replaceFragment.
		final MedicationItemClickListener listener = new MedicationItemClickListener(MedicationFragment.class);

		listView.setOnItemClickListener(listener);
		listView.setClickable(true);
		// Single-choice mode lets the tapped row stay selected.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The adapter is attached last, after the listener and choice mode are set up.
		final ListAdapter listAdapter = onObtainData();
		setListAdapter(listAdapter);
	}

	/**
	 * Opens a tapped medication for editing and reflects later edits or deletions in its linked
	 * calendar event.
	 */
	private final class MedicationItemClickListener implements AdapterView.OnItemClickListener {
		private Class<MedicationFragment> mClass;

		public MedicationItemClickListener(final Class<MedicationFragment> clazz) {
			this.mClass = clazz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			parent.setSelection(position);

			// This is the same Medication object handed to the fragment, so the callbacks below
			// read its state at the time they fire.
			final Medication medication = (Medication) parent.getAdapter().getItem(position);
			final MedicationFragment fragment = MedicationFragment.newInstance(medication);
			fragment.setChangeListener(new MedicationFragment.ItemChangeListener() {

				@Override
				public void saved() {
				}

				@Override
				public void deleted() {
					int eventId = medication.getEventId();
					// An event id of 0 is treated as having no linked event, so nothing is
					// updated.
					if (eventId != 0) {
						// The lookup uses the profile loaded by onObtainData.
						final CalendarEventCollection events = new CalendarEventCollection(profile, getSupportActivity().getContentResolver());
						CalendarEvent event = events.load(eventId);
						// If no event is found for the id, it is ignored and nothing is saved.
						if (event != null) {
							// The event row is kept and saved with DELETED status.
							event.setStatus(CalendarEvent.Status.DELETED);
							event.save();
						}
					}
				}

				@Override
				public void changed() {
					int eventId = medication.getEventId();
					if (eventId != 0) {
						final CalendarEventCollection events = new CalendarEventCollection(profile, getSupportActivity().getContentResolver());
						CalendarEvent event = events.load(eventId);
						if (event != null) {
							// The calendar date follows the medication's timestamp as it stands
							// when changed() fires.
							event.setDate(medication.getTimestamp());
							event.setStatus(CalendarEvent.Status.CHANGED);
							event.save();
						}
					}
				}

				@Override
				public void added() {
				}
			});

			((HomeActivity) getSupportActivity()).replaceFragment(fragment, "fragment-" + mClass.getName());
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean response = false;

		switch (item.getItemId()) {

		case R.id.menu_add:

			final ContentResolver contentResolver = getSupportActivity().getContentResolver();
			// Id 0 marks a medication not yet stored; it belongs to the active profile.
			final Medication medication = new Medication(0, profile, contentResolver);
			final MedicationFragment fragment = MedicationFragment.newInstance(medication);
			fragment.setChangeListener(new MedicationFragment.ItemChangeListener() {

				@Override
				public void saved() {
				}


				@Override
				public void deleted() {
				}

				@Override
				public void changed() {
				}

				@Override
				public void added() {
					// A new medication gets a matching calendar entry
					CalendarEvent event = new CalendarEvent(0, profile, contentResolver);
					event.setType(CalendarEvent.Type.MEDICATION);
					event.setDate(medication.getTimestamp());
					event.setChild(medication);
					// Date and subject are read when added() fires, so they reflect what was
					// entered in the fragment.
					event.setSubject(medication.getName());
					event.save();
				}
			});

			((HomeActivity) getSupportActivity()).replaceFragment(fragment, "fragment-" + MedicationFragment.class.getName());

			response = true;

			break;

		default:
			// Any other item is passed to the base class.
			response = super.onOptionsItemSelected(item);
		}

		return response;
	}
}
