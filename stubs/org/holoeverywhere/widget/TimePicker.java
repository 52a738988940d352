// Stand-in for HoloEverywhere's org.holoeverywhere.widget.TimePicker (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform TimePicker; the holo LayoutInflater makes it for <TimePicker> tags.
 */
public class TimePicker extends android.widget.TimePicker {
	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
