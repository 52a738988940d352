/*
 * Lists the calendar events of one day for one profile, with previous-day and next-day buttons and
 * an add action on both a button and the options menu. The day and the profile live in the
 * fragment arguments, and setDate writes a new day back into them. The day buttons shift the date,
 * then call onResume to refresh the subtitle and onViewCreated to reload the list. Tapping a row
 * or adding an event opens CalendarEventFragment through HomeActivity.replaceFragment, so the host
 * activity must be a HomeActivity.
 */
package com.belrania.cancercare.calendar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Profile;

import java.util.Calendar;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;

public class CalendarEventListFragment extends ListsBaseFragment {

	/**
	 * Use this factory: getDate and getProfile read the "date" and "profile" arguments it stores.
	 */
	public static CalendarEventListFragment newInstance(Profile profile,
			long date) {
		final CalendarEventListFragment f = new CalendarEventListFragment();
		final Bundle args = new Bundle();
		args.putLong("date", date);
		args.putParcelable("profile", profile);
		f.setArguments(args);
		return f;
	}

	public long getDate() {
		return getArguments().getLong("date");
	}

	public Profile getProfile() {
		return getArguments().getParcelable("profile");
	}

	/**
	 * Writes into the same argument bundle, so later calls to getDate, the subtitle and data
	 * loading all see the new day.
	 */
	public void setDate(long date) {
		getArguments().putLong("date", date);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The subtitle shows the current day and is refreshed again by the day buttons.
		getSupportActionBar().setSubtitle(
				CalendarEvent.formatFullDate(getDate()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.calendar_event_list, null);

		Button nextButton = (Button) view.findViewById(R.id.next_button);
		nextButton.setText(getString(R.string.next_day));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding to DAY_OF_MONTH rolls across months and years, so Jan 31 plus one day
				// becomes Feb 1, and the time of day is kept.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(getDate());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				setDate(cal.getTimeInMillis());
				// Both steps are needed: onResume refreshes the date subtitle, and onViewCreated
				// rebuilds the adapter for the new day.
				onResume();
				onViewCreated(view);
			}
		});

		Button previousButton = (Button) view.findViewById(R.id.previous_button);
		previousButton.setText(getString(R.string.previous_day));
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(getDate());
				// Minus one day rolls back the same way, so Mar 1 becomes the last day of
				// February.
				cal.add(Calendar.DAY_OF_MONTH, -1);
				setDate(cal.getTimeInMillis());
				onResume();
				onViewCreated(view);
			}
		});

		Button addEventButton = (Button) view.findViewById(R.id.add_event);
		addEventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEvent();
			}
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.calendar_event_list_menu, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		listView.setFastScrollAlwaysVisible(false);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

		// A new listener and a new adapter are installed on every call, including each call made
		// by the day buttons.
		EventItemClickListener listener = new EventItemClickListener(
				CalendarEventFragment.class);
		listView.setOnItemClickListener(listener);
		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ListAdapter adapter = onObtainData();
		setListAdapter(adapter);

	}

	/**
	 * Queries the events of getDate() for the profile on every call, so each change of day runs a
	 * new load.
	 */
	protected ListAdapter onObtainData() {
		ContentResolver resolver = getSupportActivity().getContentResolver();
		CalendarEventCollection collection = new CalendarEventCollection(
				 getProfile(), resolver);
		List<CalendarEvent> items = collection.load(getDate());
		return new CalendarEventArrayAdapter(getSupportActivity(), items);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// menu_add runs the same path as the add button; every other item falls through to super.
		case R.id.menu_add:
			addEvent();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void addEvent() {
		ContentResolver resolver = getSupportActivity().getContentResolver();
		// The event gets the profile and a content resolver before its date is set.
		CalendarEvent event = new CalendarEvent(0, getProfile(), resolver);
		long date = getDate();
		// For today the new event takes the current time; for any other day it keeps the day's
		// stored millis, including their time of day.
		if (CalendarEvent.isToday(date)) {
			date = System.currentTimeMillis();
		}
		event.setDate(date);
		final CalendarEventFragment f = CalendarEventFragment
				.newInstance(event);
		((HomeActivity) getSupportActivity())
				.replaceFragment(f, "fragment-"
						+ CalendarEventFragment.class.getName());
	}

	/**
	 * The stored class only supplies the name used in the replacement fragment's tag.
	 */
	private final class EventItemClickListener implements AdapterView.OnItemClickListener {
		private Class<CalendarEventFragment> mClass;

		public EventItemClickListener(Class<CalendarEventFragment> clazz){
			mClass = clazz;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Selects the tapped row before the list is replaced by the detail fragment.
			adapterView.setSelection(position);
			// The cast holds because the adapter set in onViewCreated holds CalendarEvent items.
			CalendarEvent event = (CalendarEvent) adapterView.getAdapter()
					.getItem(position);
			final CalendarEventFragment f = CalendarEventFragment
					.newInstance(event);
			((HomeActivity) getSupportActivity()).replaceFragment(f,
					"fragment-" + mClass.getName());
		}

	}
}
