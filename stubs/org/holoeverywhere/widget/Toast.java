// Stand-in for HoloEverywhere's org.holoeverywhere.widget.Toast (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;

/**
 * The platform Toast (LENGTH_ constants included); makeText gives a text toast of this class.
 */
public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
