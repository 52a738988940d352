/*
 * Shows a month grid for the active profile, where every cell carries that day's events. Previous
 * and next buttons move the month, and tapping a day opens CalendarEventListFragment for that day.
 * onViewCreated reloads the profiles, swaps the MonthView inside the scroll view for a freshly
 * inflated one and fills it from getMonthCells. selectedDate is the shared state: the buttons
 * shift it by one month, and a cell click sets it to the tapped day before the date listener is
 * called.
 */
package com.belrania.cancercare.calendar;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuInflater;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;

public  class CalendarFragment extends Fragment {
	/**
	 * The field is static and reassigned from a string resource pattern in each onCreate, so every
	 * instance uses the most recently set format.
	 */
	private static DateFormat monthNameFormat;
	private final MonthView.Listener listener = new CellClickedListener();
	/**
	 * Null until the first onViewCreated; after that it keeps the shown month across rebuilds.
	 */
	private Calendar selectedDate;
	private Profile profile;
	/**
	 * Set in onViewCreated; onResume uses it to decide whether the subtitle names the profile.
	 */
	private boolean hasMultipleProfiles;
	private OnDateSelectedListener dateListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		monthNameFormat = new SimpleDateFormat(getSupportActivity().getString(R.string.month_name_format));
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.help_menu, menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_help:
			CalendarHelpFragment legends = new CalendarHelpFragment();
			legends.show(getSupportActivity());
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// inflate is called with only the layout id.
		final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.calendar_picker_view);

		Button nextButton = (Button) view.findViewById(R.id.next_button);
		nextButton.setText(getString(R.string.next_month));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The month is shifted before the rebuild so that the grid reads the new month;
				// adding to MONTH rolls the year, so December plus one month becomes January.
				selectedDate.add(Calendar.MONTH, 1);
				// Calling onViewCreated again reloads the profile and replaces the month view.
				onViewCreated(view);
			}
		});

		Button previousButton = (Button) view.findViewById(R.id.previous_button);
		previousButton.setText(R.string.previous_month);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate.add(Calendar.MONTH, -1);
			    onViewCreated(view);
			}
		});
		
		// Day taps go through this listener, which opens the event list for the tapped date and
		// the current profile.
		setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				CalendarEventListFragment f =CalendarEventListFragment.newInstance(profile, date.getTime());
				((HomeActivity) getSupportActivity()).replaceFragment(f,"fragment-" + CalendarEventListFragment.class.getName());
			}
		});

		return view;
	}


	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		final ContentResolver resolver = getSupportActivity().getContentResolver();
		final ProfileCollection collection = new ProfileCollection(resolver);
		collection.load();
		// The profile is reloaded on every rebuild, so a change of active profile shows up on the
		// next month switch.
		profile = collection.getActiveProfile();
		hasMultipleProfiles = collection.hasMultipleProfiles();
		
		if(selectedDate == null){
			selectedDate = Calendar.getInstance();
		}
		
		final ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.calendar_view);
		MonthView monthView = (MonthView) scrollView
				.findViewById(R.id.month_view);

		// Remove the month view added before so the new one replaces it.
		if (monthView != null) {
			scrollView.removeView(monthView);
		}

		monthView = (MonthView) LayoutInflater.inflate(getSupportActivity(),
				R.layout.calendar_month, scrollView, false);
		scrollView.addView(monthView);

		monthView.setListener(listener);

		// The month index comes from Calendar.MONTH and is therefore zero-based, with January as
		// 0.
		final MonthDescriptor month = new MonthDescriptor(
				selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.YEAR), monthNameFormat
						.format(selectedDate.getTime()));
		final List<List<MonthCellDescriptor>> cells = getMonthCells(month,
				selectedDate);
		monthView.init(month, cells);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile name is appended only when more than one profile exists, for example "Health
		// calendar - Anna" versus plain "Health calendar".
		CharSequence subtitle = getString(R.string.health_calendar)
				+ ((hasMultipleProfiles) ? " - " + profile.getDisplayName()
						: "");
		getSupportActionBar().setSubtitle(subtitle);
	}

	

	private List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month,
			Calendar selectedDate) {
		final Calendar today = Calendar.getInstance();
		final Calendar startCal = Calendar.getInstance();
		startCal.setTime(selectedDate.getTime());
		// Clearing the time makes every cell date fall at midnight, and that midnight is the
		// instant passed to the event load.
		setMidnight(startCal);
		final Calendar cal = Calendar.getInstance();
		cal.setTime(startCal.getTime());
		final List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		final int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Steps back to the first day of the week containing the 1st: if the 1st is a Wednesday
		// (4) and weeks start on Sunday (1), (4-1+7)%7 = 3 days back; if weeks start on Monday
		// (2), the step is 2 days.
		cal.add(Calendar.DATE, -((firstDayOfWeek - cal.getFirstDayOfWeek() + 7) % 7));

		// Stop before adding a row whose cells all lie in the next month.
		while ((cal.get(Calendar.MONTH) < month.getMonth() + 1 || cal
				.get(Calendar.YEAR) < month.getYear())
				&& cal.get(Calendar.YEAR) <= month.getYear()) {
			final List<MonthCellDescriptor> weekCells = new ArrayList<MonthCellDescriptor>();
			cells.add(weekCells);
			for (int c = 0; c < 7; c++) {
				final Date date = cal.getTime();
				final boolean isCurrentMonth = cal.get(Calendar.MONTH) == month
						.getMonth();
				final boolean isSelected = isCurrentMonth
						&& sameDate(cal, selectedDate);
				// Every cell is selectable, including the leading and trailing days of the
				// neighbouring months.
				final boolean isSelectable = true;
				final boolean isToday = sameDate(cal, today);
				final int value = cal.get(Calendar.DAY_OF_MONTH);
				final MonthCellDescriptor cell = new MonthCellDescriptor(date,
						isCurrentMonth, isSelectable, isSelected, isToday,
						value);
				// Events are loaded separately for each cell, so one grid runs between 28 and 42
				// queries.
				ContentResolver resolver = getSupportActivity()
						.getContentResolver();
				final CalendarEventCollection collection = new CalendarEventCollection(
						 profile, resolver);
				List<CalendarEvent> events = collection.load(date.getTime());
				cell.setEvents(events);
				weekCells.add(cell);
				cal.add(Calendar.DATE, 1);
			}
		}
		return cells;
	}

	private class CellClickedListener implements MonthView.Listener {
		@Override
		public void handleClick(MonthCellDescriptor cell) {
			Date date = cell.getDate();
			// Storing the tapped day means a later rebuild stays in that day's month, even when
			// the tapped cell belonged to a neighbouring month.
			selectedDate.setTime(date);
			if(dateListener != null){
				dateListener.onDateSelected(date);
			}
		}
	}

	/**
	 * Compares only the year, month and day, so any time of day is ignored.
	 */
	private static boolean sameDate(Calendar cal, Calendar selectedDate) {
		return cal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
				&& cal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The range includes min and excludes max: a date equal to maxCal's time returns false.
	 */
	static boolean betweenDates(Date date, Calendar minCal, Calendar maxCal) {
		final Date min = minCal.getTime();
		return (date.equals(min) || date.after(min)) && date.before(maxCal.getTime());
	}

	/**
	 * Zeroes the time fields while leaving the date and time zone as they are.
	 */
	private static void setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
	
	public  void setOnDateSelectedListener(OnDateSelectedListener listener){
		this.dateListener = listener;
	}
	
	public interface OnDateSelectedListener{
		public void onDateSelected(Date date);
	}
}
