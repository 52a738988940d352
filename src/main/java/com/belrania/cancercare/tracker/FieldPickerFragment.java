package com.belrania.cancercare.tracker;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrania.cancercare.R;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

public class FieldPickerFragment extends DialogFragment {

	public FieldPickerFragment() {
		super();
		setDialogType(DialogType.AlertDialog);
	}

	/**
	 * The fields are stored in the arguments bundle under "fields", and getFields reads them back
	 * from that key.
	 */
	public static FieldPickerFragment newInstance(ArrayList<TrackerField> fields) {
		FieldPickerFragment fragment = new FieldPickerFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("fields", fields);
		fragment.setArguments(args);
		return fragment;
	}

	public ArrayList<TrackerField> getFields() {
		return getArguments().getParcelableArrayList("fields");
	}

	public interface FieldChangeListener {
		public void setCheckedFields(ArrayList<TrackerField> checkedFields);
	}

	/**
	 * Set by the caller on this instance; a picker made again after a rotation has none.
	 */
	private FieldChangeListener fieldChangeListener;

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle(getString(R.string.add_new_component));
		prepareBuilder(builder);
		return builder.create();
	}

	protected void prepareBuilder(AlertDialog.Builder builder) {
		final ArrayList<TrackerField> checkedfields = new ArrayList<TrackerField>();
		final ArrayList<TrackerField> fields = getFields();
		// The names keep the same order as fields, so the click position `which` maps straight
		// back to fields.get(which).
		String[] fieldNames = new String[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			TrackerField field = fields.get(i);
			fieldNames[i] = field.getFullName();
		}
		// When there are no fields, a message is shown instead of a list. Nothing can then be
		// checked, so OK does nothing.
		if (fieldNames.length > 0) {
			builder.setMultiChoiceItems(fieldNames, null,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							TrackerField field = fields.get(which);
							if (isChecked) {
								// The contains checks keep each field in checkedfields at most
								// once.
								if (!checkedfields.contains(field)) {
									checkedfields.add(field);
								}
							} else if (checkedfields.contains(field)) {
								checkedfields.remove(field);
							}
						}
					});
		} else {
			builder.setMessage(getString(R.string.no_new_component));
		}
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listener is only called when at least one field is checked and
						// it has been set.
						if (!checkedfields.isEmpty() && fieldChangeListener != null) {
							fieldChangeListener.setCheckedFields(checkedfields);
						}
					}
				});
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		fieldChangeListener = listener;
	}
}
