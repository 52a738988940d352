/*
 * Builds the row in code: a 6dp handle on the left, hidden until selected, and a label taking the
 * rest of the width, at least 48dp high. dp sizes are multiplied by the display density, e.g. 48dp
 * at density 2.0 gives 96 px.
 */
package com.belrania.cancercare.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the navigation menu: a thin selection handle at the left and a label.
 */
public class NavigationListRowView extends LinearLayout {
	private View selectionHandler;
	private TextView label;

	public NavigationListRowView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (48 * density));
		selectionHandler = new View(context);
		// INVISIBLE rather than GONE keeps the handle's width, so the label stays put when
		// selection changes.
		selectionHandler.setVisibility(INVISIBLE);
		addView(selectionHandler, new LayoutParams((int) (6 * density),
				LayoutParams.MATCH_PARENT));
		label = new TextView(context);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int padding = (int) (16 * density);
		label.setPadding(padding, 0, padding, 0);
		// Width 0 with weight 1 gives the label all the width left after the handle.
		addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setLabel(int resId) {
		label.setText(resId);
	}

	public void setLabel(CharSequence text) {
		label.setText(text);
	}

	public void setSelectionHandlerColorResource(int resId) {
		// The color is given as a resource id and read through getResources().getColor.
		selectionHandler.setBackgroundColor(getResources().getColor(resId));
	}

	public void setSelectionHandlerVisiblity(boolean visible) {
		selectionHandler.setVisibility(visible ? VISIBLE : INVISIBLE);
	}
}
