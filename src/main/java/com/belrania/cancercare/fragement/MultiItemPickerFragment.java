/*
 * newInstance stores the full item list and the preselected strings in the arguments bundle, and
 * prepareBuilder reads them back to seed the checkboxes. prepareBuilder keeps a working list that
 * each checkbox tap adds to or removes from. Pressing OK hands that list to the listener; Cancel
 * does nothing. The constructor switches the fragment to the AlertDialog type. onCreateDialog sets
 * the add-new-component title and then calls prepareBuilder to fill the dialog.
 */
package com.belrania.cancercare.fragement;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrania.cancercare.R;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Multi-choice dialog over a list of strings. It reports the chosen strings through the listener
 * set on this instance.
 */
public class MultiItemPickerFragment extends DialogFragment {

	/**
	 * Not kept in the arguments, so a fragment rebuilt by the system has no listener until one is
	 * set again.
	 */
	private ItemChangeListener changeListener;

	public MultiItemPickerFragment() {
		super();
		setDialogType(DialogType.AlertDialog);
	}

	public static MultiItemPickerFragment newInstance(String[] items,
			String[] checkedItems) {
		MultiItemPickerFragment fragment = new MultiItemPickerFragment();
		Bundle args = new Bundle();
		args.putStringArray("list", items);
		args.putStringArray("checked", checkedItems);
		fragment.setArguments(args);

		return fragment;
	}

	public String[] getItems() {
		return getArguments().getStringArray("list");
	}

	public String[] getCheckedItems() {
		return getArguments().getStringArray("checked");
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle(getString(R.string.add_new_component));
		prepareBuilder(builder);

		return builder.create();
	}

	protected void prepareBuilder(AlertDialog.Builder builder) {
		final String[] items = getItems();
		// The working list starts with every preselected string, including any that match no item,
		// and those stay in what OK reports.
		final ArrayList<String> checkedItems = new ArrayList<String>();
		for (String checked : getCheckedItems()) {
			checkedItems.add(checked);
		}

		// For example, items {"A","B","C"} with checked {"C"} give {false, false, true}.
		boolean[] checkedStatus = new boolean[items.length];
		int i = 0;
		for (String item : items) {
			checkedStatus[i] = false;

			for (String checkedItem : checkedItems) {
				if (checkedItem.equals(item)) {
					checkedStatus[i] = true;
				}
			}

			i++;
		}

		builder.setMultiChoiceItems(items, checkedStatus,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						String item = items[which];

						if (isChecked) {
							// The contains check keeps a string from being added twice.
							if (!checkedItems.contains(item))
								checkedItems.add(item);
						} else {
							if (checkedItems.contains(item))
								checkedItems.remove(item);
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An empty selection skips the listener, so unchecking everything and
						// pressing OK reports nothing.
						if (!checkedItems.isEmpty() && changeListener != null) {
							changeListener.setChecked(checkedItems);
						}
					}
				});
	}

	public void setChangeListener(ItemChangeListener listener) {
		changeListener = listener;
	}

	public interface ItemChangeListener {

		public void setChecked(ArrayList<String> checkedItems);
	}
}
