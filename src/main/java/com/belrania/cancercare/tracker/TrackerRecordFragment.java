/*
 * Shows and edits one tracker record that travels as a Parcelable in the fragment arguments: its
 * date, its note and a table of field values, with a Save/Cancel footer. onCreateView loads the
 * active profile, then builds the record section, the field rows and the footer in that order.
 * Each edit handler ends in notifyOnDataChanged, which marks a non-NEW record CHANGED and reveals
 * the footer. Save stores which fields were kept in shared preferences, saves the record, reports
 * to the optional ItemChangeListener and pops the back stack. Delete, from the options menu, does
 * the same after a confirmation dialog.
 */
package com.belrania.cancercare.tracker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.DatePickerFragment;
import com.belrania.cancercare.fragement.ViewIdGenerator;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;
import com.belrania.cancercare.tracker.TrackerRecord.Status;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class TrackerRecordFragment extends Fragment {
	
	/**
	 * Set in onCreateView and read in onResume for the subtitle; the fragment lifecycle runs
	 * onCreateView before onResume, so both are filled by then.
	 */
	private Profile profile;
	private boolean hasMultipleProfiles;
	/**
	 * Optional; every call through it is guarded by a null check, so a fragment without a listener
	 * still saves and deletes.
	 */
	private ItemChangeListener changeListener;
		
	/**
	 * Tells createTextWatcher how to read its Object argument: for NOTE it is the original note
	 * String, for FIELD_POINT it is the FieldPoint being edited.
	 */
	private enum ChangeType {
		DATE,
		NOTE,
		FIELD_POINT
	}
	
	/**
	 * The record is kept only in the arguments Bundle under "record", and getRecord reads it back
	 * from there on every call.
	 */
	public static TrackerRecordFragment newInstance(TrackerRecord record) {
		TrackerRecordFragment fragment = new TrackerRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable("record", record);
        fragment.setArguments(args);
        return fragment;
    }

	public TrackerRecord getRecord() {
        return getArguments().getParcelable("record");

    }
	
	public TrackerComponent getComponent() {
		return getRecord().getComponent();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TrackerComponent component = getComponent();
			
		// With two or more profiles the subtitle reads "Section/Component - ProfileName"; with one
		// profile it is just "Section/Component".
		String subTitle = TrackerSection.findById(component.getSectionId()).getName() + "/"
			    + component.getName()
			    + (hasMultipleProfiles ? " - " + profile.getDisplayName() : "");
			
		getSupportActionBar().setSubtitle(subTitle);
	}
	
	@Override
	public void onPause() {
		super.onPause();				
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		TrackerRecord record = getRecord();
		
		// NEW records get no menu at all; existing records get help only when linked to an event,
		// otherwise delete plus help.
		if (record.status() != TrackerRecord.Status.NEW)
		{
			if (record.isLinkToEvent()) {
				inflater.inflate(R.menu.general_item_only_help, menu);
			}
			else {
				inflater.inflate(R.menu.general_item_delete_with_help, menu);
			}
		}
		
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.tracker_record_view);
		
		ContentResolver contentResolver = getSupportActivity().getContentResolver();
		// Profiles are loaded before the sections are built so that onResume can later use profile
		// and hasMultipleProfiles.
		ProfileCollection profileCollection = new ProfileCollection(contentResolver);
		profileCollection.load();
		profile = profileCollection.getActiveProfile();
		hasMultipleProfiles = profileCollection.hasMultipleProfiles();
		
		createRecordSection(view);
		createFieldsSection(view);
		createFooterSection(view);
		
		return view;		
	}
	
	private void createRecordSection(View view) {
		
		TrackerRecord record = getRecord();
		
		TextView dateText = (TextView)view.findViewById(R.id.date);
	    dateText.setText(record.getDate());
	    
	    // An event-linked record keeps its date: the change button is hidden, although
	    // onCreateDatePicker still attaches its listener.
	    if (record.isLinkToEvent())
	    {
	    	ImageButton dateDueChange = (ImageButton)view.findViewById(R.id.change_date);
	    	dateDueChange.setVisibility(View.GONE);
	    }
	    
	    EditText noteEdit = (EditText)view.findViewById(R.id.note);
	    noteEdit.setText(record.getNote());
	    // The text is set before the watcher is added, so filling the field does not count as an
	    // edit; the original note is passed so the watcher can compare against it.
	    noteEdit.addTextChangedListener(createTextWatcher(view, ChangeType.NOTE, record.getNote()));	    
	    
	    onCreateDatePicker(view);
	}
	
	private void createFieldsSection(View view) {
		
		LinearLayout sectionView = (LinearLayout)view.findViewById(R.id.field_section);
		
		TrackerRecord record = getRecord();
		
		List<TrackerField> allFields = TrackerFieldFactory.findByComponentId(record.getComponent().getId());
		// A component with no fields hides the whole section and returns before the add button is
		// made visible.
		if (allFields.size() == 0)
		{
			sectionView.setVisibility(View.GONE);
			return;
		}
		
		sectionView.setVisibility(View.VISIBLE);
		
		LinearLayout sectionTitle = (LinearLayout)view.findViewById(R.id.field_section_title);
		
		TextView sectionTitleText = (TextView)sectionTitle.findViewById(R.id.title);
		sectionTitleText.setText(getComponent().getName());
		
		TableLayout fieldTable = (TableLayout)view.findViewById(R.id.field_table);
		
		List<FieldPoint> points = record.getPoints();
		// An empty record is seeded first with the preferred fields; only if none are preferred
		// does the second pass add the basic fields.
		if (points.size() == 0)
		{
			for (TrackerField field : allFields) {
				if (field.isPreferred()) {
					record.addNewPoint(field);
				}
			}
			points = record.getPoints();
		}
		
		if (points.size() == 0) {
			for (TrackerField field : allFields) {
				if (field.isBasic()) {
					record.addNewPoint(field);
				}
			}
			points = record.getPoints();
		}
		
		Activity context = getSupportActivity();
		
		for (FieldPoint point : points)
		{
			// Deleted points stay in the record's list, so Save can still see them, but they get
			// no row.
			if (point.status() == FieldPoint.Status.DELETED)
				continue;
			
			TableRow tableRow = createFieldPointRow(context, view, point);
			fieldTable.addView(tableRow);
		}
		
		createAddFieldPointButton(view);
	}
	
	private void createAddFieldPointButton(final View view) {
		
		final TrackerRecord record = getRecord();
		
		LinearLayout sectionTitle = (LinearLayout)view.findViewById(R.id.field_section_title);
		
		ImageButton addButton = (ImageButton)sectionTitle.findViewById(R.id.add);
		addButton.setVisibility(View.VISIBLE);
		
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								
				// Fields already shown, minus those marked DELETED, are removed from the
				// component's fields, so the picker offers only fields not yet on screen.
				List<TrackerField> addedFields = new ArrayList<TrackerField>();
				final List<FieldPoint> points = record.getPoints();
				for (FieldPoint point : points) {
					if (point.status() == FieldPoint.Status.DELETED)
						continue;
					
					addedFields.add(point.getField());
				}
				
				@SuppressWarnings("unchecked")
				ArrayList<TrackerField> availableFields = 
						(ArrayList<TrackerField>)((ArrayList<TrackerField>)TrackerFieldFactory.findByComponentId(record.getComponent().getId())).clone();
				availableFields.removeAll(addedFields);
				
				FieldPickerFragment fieldPicker = FieldPickerFragment.newInstance(availableFields);
				fieldPicker.setFieldChangeListener(new FieldPickerFragment.FieldChangeListener() {
					
					@Override
					public void setCheckedFields(ArrayList<TrackerField> selectedFields) {
						
						if (selectedFields.isEmpty() == false) {
							Activity context = getSupportActivity();
							
							TableLayout fieldTable = (TableLayout)view.findViewById(R.id.field_table);
							for (TrackerField field : selectedFields) {
								FieldPoint point = record.addNewPoint(field);
								// A type 1 (checkbox) field is added already checked, with value
								// 1.0.
								if (field.getType() == 1) {
									point.setValue(1.0);
								}
								TableRow tableRow = createFieldPointRow(context, view, point);
								fieldTable.addView(tableRow);
							}
							
							// Called once after all picked rows are added; an empty selection
							// changes nothing and leaves the footer as it is.
							notifyOnDataChanged(view);
						}
					}
				});
				fieldPicker.show(getSupportActivity());
			}
		});
	}
	
	/**
	 * Type 0 builds a name label, a numeric edit and a range label in columns 0 to 2. Type 1
	 * builds a checkbox spanning three columns. Any other type gets only the remove button. Every
	 * view takes its id from ViewIdGenerator.
	 */
	public TableRow createFieldPointRow(Activity context, final View view, final FieldPoint point) {
		
		ViewIdGenerator idGenerator = ViewIdGenerator.getInstance();
		
		final TableRow tableRow = new TableRow(context);			
		tableRow.setId(idGenerator.generate());
		tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
		
		int columnIndex = 0;
		
		TrackerField field = point.getField();
		int type = field.getType();
		if (type == 0)
		{			
			TextView nameText = new TextView(context);
			nameText.setId(idGenerator.generate());
			nameText.setLayoutParams(new TableRow.LayoutParams(columnIndex++));				
			nameText.setText(field.getFullName() + ":");
			
			final EditText editValue = new EditText(context);
			editValue.setId(idGenerator.generate());
			editValue.setLayoutParams(new TableRow.LayoutParams(columnIndex++));
			editValue.setText(TrackerField.COMPONENT_VALUE_FORMAT.format(point.getValue()));
			editValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The red colour for an out-of-range value is decided once, here, from the value at
			// build time; later typing does not recolour it.
			if (field.isNormal(point.getValue()) == false){
				editValue.setTextColor(Color.RED);
			}
			editValue.addTextChangedListener(createTextWatcher(view, ChangeType.FIELD_POINT, point));
			editValue.setSelectAllOnFocus(true);
			
			TextView rangeText = new TextView(context);
			rangeText.setId(idGenerator.generate());
			rangeText.setLayoutParams(new TableRow.LayoutParams(columnIndex++));
			rangeText.setText(field.getValueRange());
			rangeText.setGravity(Gravity.RIGHT);
			
			tableRow.addView(nameText);
			tableRow.addView(editValue);
			tableRow.addView(rangeText);
		}
		else if (type == 1)
		{			
			CheckBox fieldName = new CheckBox(context);
			fieldName.setId(idGenerator.generate());
			fieldName.setText(field.getFullName());
			TableRow.LayoutParams params = new TableRow.LayoutParams(columnIndex++);
			params.span = 3;
			fieldName.setLayoutParams(params);
			// Any positive value shows as checked; 0.0 shows as unchecked.
			fieldName.setChecked(point.getValue() > 0);
			
			fieldName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
					if (isChecked)
						point.setValue(1.0);
					else
						point.setValue(0.0);
					
					// A NEW point stays NEW; only an existing point moves to CHANGED.
					if (point.status() != FieldPoint.Status.NEW)
						point.setStatus(FieldPoint.Status.CHANGED);
					notifyOnDataChanged(view);
				}
			});
			
			tableRow.addView(fieldName);
		}
				
		ImageButton removeButton = new ImageButton(context);
		removeButton.setId(idGenerator.generate());
		removeButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
		removeButton.setLayoutParams(new TableRow.LayoutParams(columnIndex++));
		removeButton.setBackgroundColor(Color.TRANSPARENT);
		removeButton.setImageResource(R.drawable.ic_clear_search_api_holo_light);
		
		removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The point is marked DELETED rather than removed from the record, and only its
				// row leaves the table.
				point.setStatus(FieldPoint.Status.DELETED);
				TableLayout fieldTable = (TableLayout)view.findViewById(R.id.field_table);
				fieldTable.removeView(tableRow);
				notifyOnDataChanged(view);
			}
		});
		
		tableRow.addView(removeButton);
		
		return tableRow;
	}
	
	private void createFooterSection(final View view) {
		
		final TrackerRecord record = getRecord();
		
		LinearLayout footer = (LinearLayout)view.findViewById(R.id.footer);
		Status status = record.status();
		// The footer starts visible only for NEW or CHANGED records; a SAVED record shows it after
		// its first edit.
		if ((status == Status.CHANGED || status == Status.NEW ) == false) {
			footer.setVisibility(View.GONE);
		}
		else {
			footer.setVisibility(View.VISIBLE);
		}
		
		Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A CHANGED record is reloaded through record.load() before leaving; a NEW record
				// is left as it is.
				if (record.status() == Status.CHANGED)
				{
					record.load();
				}
				getFragmentManager().popBackStack();
			}
		});
		
		Button saveButton = (Button)view.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Status is captured before record.save() so the listener calls and the toast
				// reflect the state the user edited.
				Status status = record.status();
				if (status != Status.SAVED) {
				
					List<FieldPoint> points = record.getPoints();
					if (points.size() > 0) {
					
						// Remember which fields were kept so they are preselected for new records
						SharedPreferences prefs = getSupportActivity().getSharedPreferences(
								"com.belrania.cancercare", Context.MODE_PRIVATE);
						// Each field's preferred flag is true unless its point is DELETED, stored
						// under "componentId.fieldId", e.g. component 3, field 7 gives key "3.7".
						for (FieldPoint point : points) {
							boolean preferred = true;
							if (point.status() == FieldPoint.Status.DELETED)
								preferred = false;
							
							TrackerField field = point.getField();
							field.setPreferred(preferred);
							prefs.edit().putBoolean(field.getComponentId() + "." + field.getId(), 
									preferred).commit();
						}
					}
					
					record.save();
					
					// saved() always fires first, then added() for a NEW record or changed() for a
					// CHANGED one.
					if (changeListener != null) {
						changeListener.saved();
						if (status == Status.NEW) {
							changeListener.added();
						}
						else {
							// changed() fires for an edited existing record, saved() on every
							// save.
							if (status == Status.CHANGED) {
								changeListener.changed();
							}
						}
					}
				}
				
				getFragmentManager().popBackStack();
				
				// For a SAVED record nothing is saved and the message stays empty, so the toast
				// shows only ": " followed by the date and ".".
				String toastMsg = "";
				switch (status) {
				case NEW:
					toastMsg = getString(R.string.record_added);
					break;
				case CHANGED:
					toastMsg = getString(R.string.record_updated);
					break;
				default:
					break;
				}
				
				Toast.makeText(getSupportActivity(), toastMsg + ": " + record.getDate() + ".", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Sets the picked time on the record, runs the common change handling, then redisplays the
	 * date text from the record.
	 */
	private void notifyOnDateChanged(View view, long time) {
		TrackerRecord record = getRecord();
		record.setDate(time);
		if (record.status() != Status.NEW) {
			record.setStatus(Status.CHANGED);
		}
		notifyOnDataChanged(view);
		
		TextView dateText = (TextView)view.findViewById(R.id.date);
		dateText.setText(record.getDate());
	}
	
	/**
	 * Shared end point of every edit: non-NEW records become CHANGED and the Save/Cancel footer is
	 * shown.
	 */
	private void notifyOnDataChanged(View view) {
		TrackerRecord record = getRecord();
		if (record.status() != Status.NEW) {
			record.setStatus(Status.CHANGED);
		}
		
		LinearLayout footer = (LinearLayout)view.findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);	
	}
	
	private void onCreateDatePicker(final View view) {
		TrackerRecord record = getRecord();
		// The timestamp is read once when the view is built, so the picker always opens at this
		// value, even after a new date was picked.
		final Long time = record.getTimestamp(); 
		
		ImageButton datePickerButton = (ImageButton)view.findViewById(R.id.change_date);
		datePickerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerFragment datePicker = DatePickerFragment.newInstance(time);
				datePicker.setDateChangeListener(new DatePickerFragment.DateChangeListener() {
					
					@Override
					public void setDateSet(long time) {
						notifyOnDateChanged(view, time);
					}
				});
				datePicker.show(getSupportActivity());
			}
		});
	}
	
	private TextWatcher createTextWatcher(final View view, final ChangeType type, final Object object) {
		
		final TrackerRecord record = getRecord();
		
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				boolean changed = false;
				
				if (type == ChangeType.NOTE)
				{
					String oldNote = (String)object;
					record.setNote(s.toString());
					// With no original note, any text counts as a change; otherwise only text that
					// differs from the original does.
					if (oldNote == null || (oldNote.equals(s.toString()) == false)) {
						changed = true;
					}
				}				
				else if (type == ChangeType.FIELD_POINT) {
					
					// Empty or unparsable text counts as 0, e.g. clearing the field sets the value
					// to 0.0 if it was not already 0.
					double value = 0;
					try {
						value = Double.valueOf(s.toString());
					}
					catch (NumberFormatException e)	{/*do nothing*/}
					
					FieldPoint point = (FieldPoint)object; 
					// Only a real change of value updates the point and marks it, so retyping the
					// same number does not mark the record.
					if (point.getValue() != value) {
						point.setValue(value);
						if (point.status() != FieldPoint.Status.NEW) {
							point.setStatus(FieldPoint.Status.CHANGED);
						}
						
						changed = true;
					}
				}
				
				if (changed){
					notifyOnDataChanged(view);
				}
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// After confirmation the record is marked DELETED and saved, the listener's deleted() is
		// called, and the fragment leaves the back stack.
		case R.id.menu_delete: {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSupportActivity());
			alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));
			
				alertDialogBuilder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {								
								
							final TrackerRecord record = getRecord();
							record.setStatus(Status.DELETED);
							record.save();
							
							if (changeListener != null) {
								changeListener.deleted();
							}
								
							dialog.cancel();
							getFragmentManager().popBackStack();
								
							// The deleted message is joined straight to the date with no separator
							// added here.
							Toast.makeText(getSupportActivity(), getString(R.string.record_deleted) + record.getDate() + ".", Toast.LENGTH_LONG).show();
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
			break;
		}
		case R.id.menu_help: {
			ComponentHelpFragment fragment = new ComponentHelpFragment(getComponent());							
			fragment.show(getSupportActivity());
			break;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
		// Delete and help are consumed here; other items go to the superclass.
		return true;
	}
	
	/**
	 * Set by the fragment's owner; without it, Save and Delete still work but nobody is told.
	 */
	public void setChangeListener(ItemChangeListener listener) {
		this.changeListener = listener;
	}
	
	/**
	 * Callbacks from Save and Delete. added() fires for new records, changed() for an edited
	 * existing record, saved() on every save, and deleted() after deletion.
	 */
	public interface ItemChangeListener {

		void added();
		void changed();
		void saved();
		void deleted();
	}
}
