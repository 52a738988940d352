/*
 * Builds the About us page in code rather than from a layout. A vertical layout with padding holds
 * the app name in large text over the about text, and each time the page resumes the action bar
 * subtitle is set to the page name.
 */
package com.belrania.cancercare.aboutus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrania.cancercare.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * The About us page: the app name over a short text about it.
 */
public class AboutUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getSupportActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp converted to pixels and truncated by the cast; at density 2.0 this is 32 px on
		// each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView name = new TextView(getSupportActivity());
		name.setText(R.string.app_name);
		name.setTextSize(24);
		layout.addView(name);
		TextView text = new TextView(getSupportActivity());
		text.setText(R.string.about_us_text);
		layout.addView(text);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume rather than onCreateView, so it is applied again each time the page
		// comes back to the front.
		getSupportActionBar().setSubtitle(getString(R.string.about_us));
	}
}
