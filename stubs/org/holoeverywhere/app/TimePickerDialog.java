// Stand-in for HoloEverywhere's org.holoeverywhere.app.TimePickerDialog (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.TimePicker;

/**
 * An alert dialog holding a TimePicker; OK reports the picked time.
 */
public class TimePickerDialog extends AlertDialog {
	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	public TimePickerDialog(Context context, int theme,
			final OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, theme);
		final TimePicker picker = new TimePicker(getContext(), null);
		picker.setIs24HourView(is24HourView);
		picker.setHour(hourOfDay);
		picker.setMinute(minute);
		setView(picker);
		setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null callBack throws here when OK is pressed, unlike the platform
						// dialog, which checks for null before calling it.
						callBack.onTimeSet(picker, picker.getHour(), picker.getMinute());
					}
				});
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}
}
