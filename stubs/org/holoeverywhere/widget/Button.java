// Stand-in for HoloEverywhere's org.holoeverywhere.widget.Button (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform Button; the holo LayoutInflater makes it for <Button> tags.
 */
public class Button extends android.widget.Button {
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
