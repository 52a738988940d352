// Stand-in for HoloEverywhere's org.holoeverywhere.widget.ListView (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform ListView; the holo LayoutInflater makes it for <ListView> tags.
 */
public class ListView extends android.widget.ListView {
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
