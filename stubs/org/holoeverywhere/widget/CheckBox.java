// Stand-in for HoloEverywhere's org.holoeverywhere.widget.CheckBox (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform CheckBox; the holo LayoutInflater makes it for <CheckBox> tags.
 */
public class CheckBox extends android.widget.CheckBox {
	public CheckBox(Context context) {
		super(context);
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
