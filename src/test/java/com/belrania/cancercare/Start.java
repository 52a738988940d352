/*
 * Launches the home activity under Robolectric and prints the result to standard output: the
 * action bar's title and subtitle, the class name of the current page, and every non-empty text
 * under the content view and in each navigation menu row. The helper texts walks each view tree
 * depth-first and appends to one shared builder, so the output lines follow the on-screen child
 * order.
 */
package com.belrania.cancercare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Start"), not a test: starts HomeActivity as the launcher does and
 * prints the action bar and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		HomeActivity activity = Pages.start();
		ActionBar ab = activity.getSupportActionBar();
		StringBuilder out = new StringBuilder();
		out.append("Action bar: ").append(ab.getTitle()).append(" - ").append(ab.getSubtitle()).append('\n');
		out.append("Page (").append(Pages.current(activity).getClass().getSimpleName()).append("):\n");
		texts(activity.findViewById(R.id.content), out);
		out.append("Navigation menu:\n");
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Each menu row is built by asking the adapter for a fresh view with no recycled view, so
		// rows that would sit off screen are printed too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), out);
		}
		System.out.print(out);
	}

	/**
	 * Depth-first walk: a TextView with text adds one line indented by two spaces, a ViewGroup
	 * recurses into its children in index order, and empty text views add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
