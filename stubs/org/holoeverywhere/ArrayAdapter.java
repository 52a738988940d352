// Stand-in for HoloEverywhere's org.holoeverywhere.ArrayAdapter (not served by Maven Central).
package org.holoeverywhere;

import android.content.Context;

import java.util.List;

/**
 * The platform ArrayAdapter.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
	public ArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
