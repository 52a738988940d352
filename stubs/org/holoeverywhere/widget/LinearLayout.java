// Stand-in for HoloEverywhere's org.holoeverywhere.widget.LinearLayout (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform LinearLayout; the holo LayoutInflater makes it for <LinearLayout> tags.
 */
public class LinearLayout extends android.widget.LinearLayout {
	public LinearLayout(Context context) {
		super(context);
	}

	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
