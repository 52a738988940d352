package com.belrania.cancercare.tracker;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Dialog listing the given fields with the current one checked; a tap hands the picked field to
 * the listener.
 */
public class SingleFieldPickerFragment extends DialogFragment {

	public SingleFieldPickerFragment() {
		super();
		setDialogType(DialogType.AlertDialog);
	}

	public static SingleFieldPickerFragment newInstance(
			ArrayList<TrackerField> fields, TrackerField current) {
		SingleFieldPickerFragment fragment = new SingleFieldPickerFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("fields", fields);
		args.putParcelable("current", current);
		fragment.setArguments(args);
		return fragment;
	}

	public ArrayList<TrackerField> getFields() {
		return getArguments().getParcelableArrayList("fields");
	}

	public TrackerField getCurrentField() {
		return getArguments().getParcelable("current");
	}

	public interface ChangeListener {
		public void setCheckedField(TrackerField field);
	}

	/**
	 * Set by the caller on this instance; a picker made again after a rotation has none.
	 */
	private ChangeListener changeListener;

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		final ArrayList<TrackerField> fields = getFields();
		final TrackerField current = getCurrentField();
		// The current field may be a parcelled copy, so it is matched by id.
		int checked = -1;
		String[] fieldNames = new String[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			fieldNames[i] = fields.get(i).getFullName();
			if (current != null && current.getId() == fields.get(i).getId()) {
				checked = i;
			}
		}
		builder.setSingleChoiceItems(fieldNames, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (changeListener != null) {
							changeListener.setCheckedField(fields.get(which));
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}
}
