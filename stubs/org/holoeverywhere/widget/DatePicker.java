// Stand-in for HoloEverywhere's org.holoeverywhere.widget.DatePicker (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform DatePicker; the holo LayoutInflater makes it for <DatePicker> tags.
 */
public class DatePicker extends android.widget.DatePicker {
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
