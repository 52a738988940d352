/*
 * Edits a single blood test taken from the fragment arguments, building a date and location
 * section, a table row per blood count, and a save/cancel footer. Every section and listener reads
 * the test through getBloodTest. Each edit to the location, a count value, the date, or the set of
 * rows goes through notifyOnDataChanged, which marks the test CHANGED unless it is NEW, turns on
 * autoSave and shows the footer. Save stores the test and reports to the ItemChangeListener.
 * Cancel reverts a CHANGED test and turns autoSave off. Leaving the fragment any other way with
 * pending edits saves the test in onPause.
 */
package com.belrania.cancercare.blood;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.DatePickerFragment;
import com.belrania.cancercare.fragement.ViewIdGenerator;
import com.belrania.cancercare.model.BloodComponent;
import com.belrania.cancercare.model.BloodCount;
import com.belrania.cancercare.model.BloodTest;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class BloodTestRecordFragment extends Fragment {

	/**
	 * Tells the shared text watcher how to read modifiedObject: LOCATION expects the original
	 * String, BLOOD_COUNT the BloodCount; the watcher has no branch for DATE.
	 */
	private enum ChangeType {
		DATE, LOCATION, BLOOD_COUNT;
	}

	/**
	 * From the save button, saved() comes first, then added() for a new test or changed() for an
	 * edited one. onPause reports only added(), and the delete dialog reports deleted().
	 */
	public static interface ItemChangeListener {
		public void added();

		public void changed();

		public void deleted();

		public void saved();
	}

	/**
	 * Set through setChangeListener; while null, no callbacks fire.
	 */
	private ItemChangeListener changeListener;

	/**
	 * Turned on by the first edit in notifyOnDataChanged and off by the cancel button; onPause
	 * saves only while it is true.
	 */
	private boolean autoSave = false;

	/**
	 * Stores the test under "blood_test", the key getBloodTest reads back.
	 */
	public static BloodTestRecordFragment newInstance(BloodTest bloodTest) {
		BloodTestRecordFragment fragment = new BloodTestRecordFragment();

		Bundle args = new Bundle();
		args.putParcelable("blood_test", bloodTest);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPause() {
		// Only added() is reported here, so an edited test saved on pause does not trigger
		// changed().
		BloodTest bloodTest = getBloodTest();
		BloodTest.Status status = bloodTest.status();
		if (status != BloodTest.Status.SAVED && autoSave) {
			bloodTest.save();
			
			if (changeListener != null && status == BloodTest.Status.NEW) {
				changeListener.added();
			}
		}
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		BloodTest bloodTest = getBloodTest();
		// The delete item is offered only for tests that are already stored and have no linked
		// event.
		if (bloodTest.status() != BloodTest.Status.NEW && !bloodTest.isLinkToEvent()) {
			inflater.inflate(R.menu.general_item_delete, menu);
		}
	}

	public BloodTest getBloodTest() {
		return getArguments().getParcelable("blood_test");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each section looks up its views inside this one layout, so the layout must contain all
		// the ids they use.
		View view = inflater.inflate(R.layout.blood_test_record_view);

		onCreateRecordSection(view);
		onCreateBloodCountSection(view);
		onCreateFooterSection(view);

		return view;
	}

	private void onCreateRecordSection(final View view) {
		final BloodTest bloodTest = getBloodTest();

		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(bloodTest.getDate());

		// Hiding the button means the date can be changed only on tests with no linked event.
		if (bloodTest.isLinkToEvent()) {
			((ImageButton) view.findViewById(R.id.change_date))
					.setVisibility(View.GONE);
		}

		EditText locationEdit = (EditText) view.findViewById(R.id.location);
		locationEdit.setText(bloodTest.getLocation());
		// The watcher compares against the location read here, so retyping the original text is
		// not counted as a change.
		locationEdit.addTextChangedListener(createTextWatcher(view,
				ChangeType.LOCATION, bloodTest.getLocation()));

		onCreateDatePicker(view);
	}

	private void onCreateBloodCountSection(final View view) {
		LinearLayout bloodCountSection = (LinearLayout) view
				.findViewById(R.id.component_section);

		TextView titleText = (TextView) bloodCountSection
				.findViewById(R.id.title);
		titleText.setText(getString(R.string.blood_components));

		// Draw the blood counts
		final TableLayout table = (TableLayout) view
				.findViewById(R.id.component_table);
		Activity context = getSupportActivity();
		final BloodTest bloodTest = getBloodTest();
		List<BloodCount> bloodCounts = bloodTest.getBloodCounts();

		// A test with no counts is seeded with one count per basic component, so a new test starts
		// with the standard rows.
		if (bloodCounts.size() == 0) {
			List<BloodComponent> components = BloodComponentFactory
					.getComponents();

			for (BloodComponent component : components) {
				if (component.isBasic()) {
					bloodTest.addNewBloodCount(component);
				}
			}

			bloodCounts = bloodTest.getBloodCounts();
		}

		for (BloodCount bloodCount : bloodCounts) {
			// Counts marked DELETED stay in the test's list but get no row.
			if (bloodCount.status() != BloodCount.Status.DELETED) {
				TableRow row = createBloodCountRow(context, view, bloodCount);
				table.addView(row);
			}
		}

		onCreateAddComponentButton(view);
	}

	private void onCreateDatePicker(final View view) {
		final BloodTest bloodTest = getBloodTest();

		// The picker opens at the timestamp read here, when the button is wired up.
		final Long time = bloodTest.getTimestamp();

		ImageButton datePickerButton = (ImageButton) view
				.findViewById(R.id.change_date);
		datePickerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launch DatePickerFragment
				DatePickerFragment fragment = DatePickerFragment
						.newInstance(time);
				fragment.setDateChangeListener(new DatePickerFragment.DateChangeListener() {

					public void setDateSet(long time) {
						notifyOnDateChanged(view, time);
					}
				});
				fragment.show(getSupportActivity());
			}
		});
	}

	private void onCreateAddComponentButton(final View view) {
		final BloodTest bloodTest = getBloodTest();

		LinearLayout bloodCountSection = (LinearLayout) view
				.findViewById(R.id.component_section);
		ImageButton addButton = (ImageButton) bloodCountSection
				.findViewById(R.id.add);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launch ComponentPickerFragment
				List<BloodComponent> addedBloodComponents = new ArrayList<BloodComponent>();

				// Gathers components already shown (counts not DELETED) and removes them from the
				// full factory list, so the picker offers only missing components; removeAll
				// relies on BloodComponent equality.
				List<BloodCount> addedBloodCounts = bloodTest.getBloodCounts();
				for (BloodCount bloodCount : addedBloodCounts) {
					if (bloodCount.status() != BloodCount.Status.DELETED) {
						addedBloodComponents.add(bloodCount.getComponent());
					}
				}

				// Get unchecked blood component
				ArrayList<BloodComponent> bloodComponents = new ArrayList<BloodComponent>(
						BloodComponentFactory.getComponents());
				bloodComponents.removeAll(addedBloodComponents);

				ComponentPickerFragment fragment = ComponentPickerFragment
						.newInstance(bloodComponents);
				fragment.setComponentChangeListener(new ComponentPickerFragment.ComponentChangeListener() {

					public void setCheckedComponents(
							ArrayList<BloodComponent> bloodComponents) {
						// An empty selection adds nothing and does not mark the test changed.
						if (!bloodComponents.isEmpty()) {
							Activity context = getSupportActivity();

							final TableLayout table = (TableLayout) view
									.findViewById(R.id.component_table);

							for (BloodComponent bloodComponent : bloodComponents) {
								BloodCount bloodCount = bloodTest
										.addNewBloodCount(bloodComponent);
								TableRow row = createBloodCountRow(context,
										view, bloodCount);
								table.addView(row);
							}

							notifyOnDataChanged(view);
						}
					}
				});
				fragment.show(getSupportActivity());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().setSubtitle(
				getString(R.string.blood_count_record));
	}

	private void notifyOnDateChanged(View view, long time) {
		BloodTest bloodTest = getBloodTest();
		bloodTest.setDate(time);
		// A NEW test keeps its status, so saving it later still reports added() rather than
		// changed().
		if (bloodTest.status() != BloodTest.Status.NEW) {
			bloodTest.setStatus(BloodTest.Status.CHANGED);
		}

		notifyOnDataChanged(view);

		// Set text
		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(bloodTest.getDate());
	}

	/**
	 * Central change hook for every edit path; it never downgrades NEW, so e.g. a SAVED test
	 * becomes CHANGED while a NEW one stays NEW.
	 */
	private void notifyOnDataChanged(View view) {
		BloodTest bloodTest = getBloodTest();

		if (bloodTest.status() != BloodTest.Status.NEW) {
			bloodTest.setStatus(BloodTest.Status.CHANGED);
		}

		// From here on, leaving the fragment without pressing cancel saves the test in onPause.
		autoSave = true;

		LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
	}

	private TextWatcher createTextWatcher(final View view,
			final ChangeType type, final Object modifiedObject) {
		final BloodTest bloodTest = getBloodTest();
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				boolean changed = false;

				if (type == ChangeType.LOCATION) {
					String oldValue = (String) modifiedObject;
					bloodTest.setLocation(s.toString());
					// The new text is always written back, but a change is flagged only when it
					// differs from the value at creation; for example, original "Lab" and current
					// text "Lab" flag nothing.
					if (oldValue == null || !oldValue.equals(s.toString())) {
						changed = true;
					}
				} else if (type == ChangeType.BLOOD_COUNT) {
					// Text that does not parse counts as 0; clearing a field that held 4.5 sets
					// the count to 0 and marks it changed.
					double newValue = 0;
					try {
						newValue = Double.valueOf(s.toString());
					} catch (NumberFormatException e) {
						// Do nothing
					}

					BloodCount bloodCount = (BloodCount) modifiedObject;
					if (bloodCount.getValue() != newValue) {
						bloodCount.setValue(newValue);

						// NEW counts keep their status; only stored counts become CHANGED.
						if (bloodCount.status() != BloodCount.Status.NEW) {
							bloodCount.setStatus(BloodCount.Status.CHANGED);
						}
						changed = true;
					}
				}

				if (changed) {
					notifyOnDataChanged(view);
				}
			}
		};
	}

	public TableRow createBloodCountRow(Activity context, final View view,
			final BloodCount bloodCount) {
		ViewIdGenerator idGenerator = ViewIdGenerator.getInstance();

		final TableRow row = new TableRow(context);
		// Rows are built in code, so each view gets its id from ViewIdGenerator.
		row.setId(idGenerator.generate());
		row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));

		int column = 0;
		BloodComponent bloodComponent = bloodCount.getComponent();
		TextView componentNameText = new TextView(context);
		componentNameText.setId(idGenerator.generate());
		// column++ places the name, value, range and delete button in columns 0 to 3.
		componentNameText.setLayoutParams(new TableRow.LayoutParams(column++));
		componentNameText.setText(bloodComponent.getFullName() + ":");

		EditText componentValueEdit = new EditText(context);
		componentValueEdit.setId(idGenerator.generate());
		componentValueEdit.setLayoutParams(new TableRow.LayoutParams(column++));
		componentValueEdit.setText(BloodComponent.COMPONENT_VALUE_FORMAT
				.format(bloodCount.getValue()));
		componentValueEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// The red colour is chosen once, from the value at row creation; later edits do not
		// recolour it.
		if (!bloodComponent.isNormal(bloodCount.getValue())) {
			componentValueEdit.setTextColor(Color.RED);
		}
		// The watcher is attached after setText, so the initial formatted value does not count as
		// an edit.
		componentValueEdit.addTextChangedListener(createTextWatcher(view,
				ChangeType.BLOOD_COUNT, bloodCount));
		componentValueEdit.setSelectAllOnFocus(true);

		TextView componentRangeText = new TextView(context);
		componentRangeText.setId(idGenerator.generate());
		componentRangeText.setLayoutParams(new TableRow.LayoutParams(column++));
		componentRangeText.setText(bloodComponent.getValueRange());
		componentRangeText.setGravity(Gravity.RIGHT);

		ImageButton buttonImage = new ImageButton(context);
		buttonImage.setId(idGenerator.generate());

		buttonImage.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT));
		// This replaces the params set just above, so the button ends up in its column index.
		buttonImage.setLayoutParams(new TableRow.LayoutParams(column++));
		buttonImage.setBackgroundColor(Color.TRANSPARENT);
		buttonImage.setImageResource(R.drawable.ic_clear_search_api_holo_light);
		buttonImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The count is only marked DELETED and stays in the test; the row is removed from
				// the table.
				bloodCount.setStatus(BloodCount.Status.DELETED);

				final TableLayout table = (TableLayout) view
						.findViewById(R.id.component_table);
				table.removeView(row);
				notifyOnDataChanged(view);
			}
		});

		row.addView(componentNameText);
		row.addView(componentValueEdit);
		row.addView(componentRangeText);
		row.addView(buttonImage);

		return row;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
		case R.id.menu_delete: {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getSupportActivity());
			alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));
			alertDialogBuilder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							BloodTest bloodTest = getBloodTest();
							// The deletion is saved before deleted() is called, so the list
							// fragment's callback runs after the test is stored as deleted.
							bloodTest.setStatus(BloodTest.Status.DELETED);
							bloodTest.save();

							if (changeListener != null) {
								changeListener.deleted();
							}

							// Close the dialog
							dialog.cancel();

							// Returns to the previous fragment, then shows the record_deleted
							// string followed by the test's date.
							getFragmentManager().popBackStack();
							Toast.makeText(
									getSupportActivity(),
									getString(R.string.record_deleted)
											+ bloodTest.getDate() + ".",
									Toast.LENGTH_LONG).show();
						}
					});
			alertDialogBuilder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			isHandled = true;
			break;
		}

		default: {
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return isHandled;
	}

	private void onCreateFooterSection(View view) {
		final BloodTest bloodTest = getBloodTest();
		LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);

		BloodTest.Status status = bloodTest.status();
		if (status == BloodTest.Status.CHANGED
				|| status == BloodTest.Status.NEW) {
			footer.setVisibility(View.VISIBLE);
		} else {
			// Footer buttons stay hidden until something changes.
			footer.setVisibility(View.GONE);
		}

		Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bloodTest.status() == BloodTest.Status.CHANGED) {
					// Changes made but is cancelled, reset to saved values
					bloodTest.load();
				}

				// Clearing autoSave keeps onPause from saving the discarded edits as the fragment
				// leaves.
				autoSave = false;

				getFragmentManager().popBackStack();
			}
		});

		Button saveButton = (Button) view.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BloodTest.Status status = bloodTest.status();

				// Status is read before saving, so the callbacks and toast reflect the state
				// before the save: a NEW test gives saved(), then added(), and the record_added
				// toast; a SAVED test stores and reports nothing.
				if (status != BloodTest.Status.SAVED) {
					bloodTest.save();
					if (changeListener != null) {
						changeListener.saved();

						if (status == BloodTest.Status.NEW) {
							changeListener.added();
						} else if (status == BloodTest.Status.CHANGED) {
							changeListener.changed();
						}
					}
				}

				getFragmentManager().popBackStack();

				String toastMsg = "";
				switch (status) {
				case NEW:
					toastMsg = getString(R.string.record_added);
					break;
				case CHANGED:
					toastMsg = getString(R.string.record_updated);
					break;
				// For any other status the toast has no message text, only ": " followed by the
				// date.
				default:
					break;
				}

				Toast.makeText(
						getSupportActivity(),
						toastMsg + ": " + bloodTest.getDate() + ".",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Must be set before the user saves or deletes; the listener is held in this field and is not
	 * stored in the arguments.
	 */
	public void setChangeListener(ItemChangeListener changeListener) {
		this.changeListener = changeListener;
	}
}
