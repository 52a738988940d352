// Stand-in for HoloEverywhere's org.holoeverywhere.widget.EditText (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform EditText; the holo LayoutInflater makes it for <EditText> tags.
 */
public class EditText extends android.widget.EditText {
	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
