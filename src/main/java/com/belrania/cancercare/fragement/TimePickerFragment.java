/*
 * Shows a 24-hour time picker seeded with the hour and minute of the time passed to newInstance,
 * which is kept in the arguments bundle. onTimeSet rebuilds the calendar from those arguments and
 * overwrites only the hour and minute. The date, seconds and milliseconds of the original time
 * therefore carry over into the value given to the listener.
 */
package com.belrania.cancercare.fragement;

import android.os.Bundle;

import java.util.Calendar;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.TimePickerDialog;
import org.holoeverywhere.widget.TimePicker;

/**
 * The listener set on this instance receives the time change.
 */
public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	private TimeChangeListener timeChangeListener;

	public static TimePickerFragment newInstance(long time) {
		TimePickerFragment fragment = new TimePickerFragment();
		Bundle args = new Bundle();
		args.putLong("time", time);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Returns a fresh Calendar on each call, so changing it never alters the stored time.
	 */
	public Calendar getTime() {
		long time = getArguments().getLong("time");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		return calendar;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = getTime();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);

		return new TimePickerDialog(getSupportActivity(),
				getTheme(), this, hours, minutes, true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hours, int minutes) {
		Calendar calendar = getTime();
		// For example, a stored 14:30:15 with 9:05 picked gives 09:05:15 on the same date.
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);

		// Called on every pick, even when the time is unchanged.
		if (timeChangeListener != null)
			timeChangeListener.setTimeChange(calendar.getTimeInMillis());

	}

	public void setTimeChangeListener(TimeChangeListener listener) {
		timeChangeListener = listener;
	}

	public interface TimeChangeListener {
		public void setTimeChange(long time);
	}
}
