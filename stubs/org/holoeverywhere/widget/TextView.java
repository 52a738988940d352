// Stand-in for HoloEverywhere's org.holoeverywhere.widget.TextView (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform TextView; the holo LayoutInflater makes it for <TextView> tags.
 */
public class TextView extends android.widget.TextView {
	public TextView(Context context) {
		super(context);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
