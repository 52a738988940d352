// Stand-in for HoloEverywhere's org.holoeverywhere.app.Fragment (not served by Maven Central).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import org.holoeverywhere.LayoutInflater;

/**
 * An ABS fragment that sees its holo Activity and its LayoutInflater, and gets onViewCreated(View)
 * once its view is made.
 */
public class Fragment extends SherlockFragment {

	public static Fragment instantiate(Class<? extends Fragment> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot instantiate " + clazz.getName(), e);
		}
	}

	public Activity getSupportActivity() {
		return (Activity) getActivity();
	}

	public ActionBar getSupportActionBar() {
		return getSherlockActivity().getSupportActionBar();
	}

	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	public LayoutInflater getLayoutInflater() {
		return getSupportActivity().getLayoutInflater();
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(getLayoutInflater(), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewCreated(view);
	}

	public void onViewCreated(View view) {
	}
}
