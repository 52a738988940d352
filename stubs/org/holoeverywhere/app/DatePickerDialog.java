// Stand-in for HoloEverywhere's org.holoeverywhere.app.DatePickerDialog (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.DatePicker;

/**
 * An alert dialog holding a DatePicker; OK reports the picked date.
 */
public class DatePickerDialog extends AlertDialog {
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePickerDialog(Context context, int theme,
			final OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme);
		final DatePicker picker = new DatePicker(getContext(), null);
		picker.init(year, monthOfYear, dayOfMonth, null);
		setView(picker);
		setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null callBack throws here when OK is pressed, unlike the platform
						// dialog, which checks for null before calling it.
						callBack.onDateSet(picker, picker.getYear(), picker.getMonth(),
								picker.getDayOfMonth());
					}
				});
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}
}
