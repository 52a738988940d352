/*
 * Shows a single-choice dialog of the strings passed to newInstance, which stores them in the
 * arguments so the dialog can be rebuilt. No item starts checked. A tap dismisses the dialog and
 * passes the string at the tapped position to the listener, and Cancel only closes it.
 */
package com.belrania.cancercare.fragement;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Single-choice dialog over a list of strings. A tap reports the chosen string through the listener
 * set on this instance.
 */
public class SingleItemPickerFragment extends DialogFragment {

	/**
	 * Kept only in this instance, not in the arguments; while it is null a tap just closes the
	 * dialog.
	 */
	private ItemChangeListener changeListener;

	public SingleItemPickerFragment() {
		super();
		setDialogType(DialogType.AlertDialog);
	}

	public static SingleItemPickerFragment newInstance(ArrayList<String> items) {
		SingleItemPickerFragment fragment = new SingleItemPickerFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("list", items);
		fragment.setArguments(args);

		return fragment;
	}

	public ArrayList<String> getItems() {
		return getArguments().getStringArrayList("list");
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		final ArrayList<String> items = getItems();
		// The value -1 leaves every item unchecked. The array keeps list order, so the tapped
		// index "which" indexes items directly.
		builder.setSingleChoiceItems(items.toArray(new String[items.size()]),
				-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (changeListener != null)
							changeListener.setChecked(items.get(which));
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);

		return builder.create();
	}

	public void setChangeListener(ItemChangeListener listener) {
		changeListener = listener;
	}

	public interface ItemChangeListener {

		public void setChecked(String checkedItem);
	}
}
