package com.belrania.cancercare.fragement;

import android.os.Bundle;

import java.util.Calendar;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.DatePicker;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Set by the caller on this instance; a picker made again after a rotation has none.
	 */
	private DateChangeListener dateChangeListener;
	/**
	 * Shared by all instances. It takes the time passed to newInstance before the picked year,
	 * month and day are set on it, so the time of day is kept.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();

	public static DatePickerFragment newInstance(long time) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putLong("time", time);
		fragment.setArguments(args);

		return fragment;
	}

	public Calendar getTime() {
		long time = getArguments().getLong("time");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		return calendar;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = getTime();
		return new DatePickerDialog(getSupportActivity(), getTheme(), this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		CALENDAR.setTimeInMillis(getArguments().getLong("time"));
		CALENDAR.set(Calendar.YEAR, year);
		CALENDAR.set(Calendar.MONTH, monthOfYear);
		CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Calendar calendar = getTime();
		// The listener fires only when the picked date differs from the date passed to
		// newInstance.
		if ((year != calendar.get(Calendar.YEAR))
				|| (monthOfYear != calendar.get(Calendar.MONTH))
				|| (dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH))) {
			if (dateChangeListener != null)
				dateChangeListener.setDateSet(CALENDAR.getTime().getTime());
		}
	}

	public void setDateChangeListener(DateChangeListener listener) {
		dateChangeListener = listener;
	}

	public interface DateChangeListener {
		public void setDateSet(long date);
	}
}
