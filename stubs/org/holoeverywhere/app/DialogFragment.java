// Stand-in for HoloEverywhere's org.holoeverywhere.app.DialogFragment (not served by Maven Central).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.holoeverywhere.LayoutInflater;

/**
 * An ABS dialog fragment that sees its holo Activity and is shown on it. Every dialog fragment of
 * the app makes its own dialog in onCreateDialog, so the DialogType it sets changes nothing here.
 */
public class DialogFragment extends SherlockDialogFragment {
	public enum DialogType {
		AlertDialog
	}

	public void setDialogType(DialogType dialogType) {
	}

	public Activity getSupportActivity() {
		return (Activity) getActivity();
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

	public void show(Activity activity) {
		show(activity.getSupportFragmentManager());
	}

	public void show(FragmentManager manager) {
		show(manager, null);
	}
}
