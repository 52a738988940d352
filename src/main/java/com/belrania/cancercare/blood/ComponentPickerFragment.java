/*
 * Shows a dialog that lists the blood components passed to newInstance as check boxes, or a
 * message when that list is empty. prepareBuilder keeps the ticked components in a list local to
 * one dialog build. Pressing OK hands that list to the listener registered through
 * setComponentChangeListener. Create the picker with newInstance so that getComponents finds its
 * "components" argument, and register the listener before the user can press OK.
 */
package com.belrania.cancercare.blood;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.BloodComponent;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

public class ComponentPickerFragment extends DialogFragment {

	private ComponentChangeListener componentChangeListener;

	/**
	 * Selects the AlertDialog dialog type, so the dialog returned by onCreateDialog is the one
	 * shown.
	 */
	public ComponentPickerFragment() {
		setDialogType(DialogType.AlertDialog);
	}

	public static ComponentPickerFragment newInstance(
			ArrayList<BloodComponent> components) {
		final ComponentPickerFragment f = new ComponentPickerFragment();
		final Bundle args = new Bundle();
		args.putParcelableArrayList("components", components);
		f.setArguments(args);
		return f;
	}

	/**
	 * Reads the list stored under "components" by newInstance, which is the only place that sets
	 * the arguments.
	 */
	public ArrayList<BloodComponent> getComponents() {
		return getArguments().getParcelableArrayList("components");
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
		// The list is created fresh on every build, so each new dialog starts with nothing ticked.
		final ArrayList<BloodComponent> checkedComponents = new ArrayList<BloodComponent>();
		final ArrayList<BloodComponent> components = getComponents();
		// Index i of componentNames matches index i of components, so the click listener can map
		// which back to a component.
		String[] componentNames = new String[components.size()];
		for (int i = 0; i < components.size(); i++) {
			BloodComponent component = components.get(i);
			componentNames[i] = component.getFullName();
		}
		if (componentNames.length > 0) {
			// A null checked-state array makes every box start unticked.
			builder.setMultiChoiceItems(componentNames, null,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							BloodComponent component = components.get(which);
							if (isChecked) {
								// The contains checks keep each component in the list at most
								// once, and removal relies on BloodComponent equality.
								if (!checkedComponents.contains(component)) {
									checkedComponents.add(component);
								}
							} else {
								if (checkedComponents.contains(component)) {
									checkedComponents.remove(component);
								}
							}
						}
					});

		} else {
			builder.setMessage(getString(R.string.no_new_component));
		}
		// Cancel has no listener, so it only closes the dialog and drops the ticks.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Nothing checked, or no listener as in a picker made again after a
						// rotation, means the listener is not called at all.
						if (!checkedComponents.isEmpty() && componentChangeListener != null) {
							// The listener receives the same list instance that the click handler
							// fills.
							componentChangeListener
									.setCheckedComponents(checkedComponents);
						}
					}

				});

	}

	public void setComponentChangeListener(ComponentChangeListener listener) {
		componentChangeListener = listener;
	}

	public interface ComponentChangeListener {

		public void setCheckedComponents(ArrayList<BloodComponent> checkedItems);
	}

}
