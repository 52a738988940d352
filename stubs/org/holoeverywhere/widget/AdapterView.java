// Stand-in for HoloEverywhere's org.holoeverywhere.widget.AdapterView (not served by Maven Central).
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * The type of the holo adapter views (here the holo Spinner, itself a platform Spinner), and the
 * listener form that reports them.
 */
public interface AdapterView<T extends Adapter> {
	interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
