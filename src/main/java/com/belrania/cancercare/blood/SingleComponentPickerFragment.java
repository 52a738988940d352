/*
 * Shows a single-choice dialog of blood component names. newInstance stores the components and the
 * current one in the fragment arguments, which the framework keeps when it rebuilds the fragment.
 * onCreateDialog reads them back and checks the current one by its index. A tap dismisses the
 * dialog and passes the component at that position to the listener. The listener is a plain field
 * rather than an argument, so the caller must set it on each instance after creating it.
 */
package com.belrania.cancercare.blood;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrania.cancercare.model.BloodComponent;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Dialog listing the given blood components with the current one checked; a tap hands the picked
 * component to the listener.
 */
public class SingleComponentPickerFragment extends DialogFragment {

	private ComponentChangeListener componentChangeListener;

	public SingleComponentPickerFragment() {
		setDialogType(DialogType.AlertDialog);
	}

	public static SingleComponentPickerFragment newInstance(
			ArrayList<BloodComponent> components, BloodComponent current) {
		final SingleComponentPickerFragment f = new SingleComponentPickerFragment();
		final Bundle args = new Bundle();
		args.putParcelableArrayList("components", components);
		args.putParcelable("current", current);
		f.setArguments(args);
		return f;
	}

	public ArrayList<BloodComponent> getComponents() {
		return getArguments().getParcelableArrayList("components");
	}

	public BloodComponent getCurrentComponent() {
		return getArguments().getParcelable("current");
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		final ArrayList<BloodComponent> components = getComponents();
		// Names are built in list order so that the index "which" of a tap maps straight back to
		// components.get(which).
		String[] componentNames = new String[components.size()];
		for (int i = 0; i < components.size(); i++) {
			componentNames[i] = components.get(i).getFullName();
		}
		// indexOf compares with equals; when the current component is not in the list it gives -1
		// and no item starts checked.
		builder.setSingleChoiceItems(componentNames,
				components.indexOf(getCurrentComponent()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A picker made again after a rotation has no listener.
						if (componentChangeListener != null) {
							componentChangeListener.setCheckedComponent(components
									.get(which));
						}
					}
				});
		// Cancel only closes the dialog; the listener is not called.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public void setComponentChangeListener(ComponentChangeListener listener) {
		componentChangeListener = listener;
	}

	public interface ComponentChangeListener {

		public void setCheckedComponent(BloodComponent component);
	}

}
