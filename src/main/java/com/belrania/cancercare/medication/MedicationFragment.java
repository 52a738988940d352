/*
 * Edits one Medication held in the fragment arguments. Views are filled from it, and text
 * watchers, the finished checkbox and a date picker write edits straight back into it. Any edit
 * marks it CHANGED unless it is NEW, turns on autoSave and reveals the save/cancel footer. The
 * record is persisted by the save button, by onPause when autoSave is set, or marked DELETED and
 * saved from the delete menu item, and an optional ItemChangeListener hears of these. Cancel
 * reloads a changed record and clears autoSave before leaving, so the following onPause does not
 * save.
 */
package com.belrania.cancercare.medication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.DatePickerFragment;
import com.belrania.cancercare.model.Medication;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Medication creation or view page.
 */
public class MedicationFragment extends Fragment {

    /**
     * Selects which setter a text watcher calls; DATE and FINISHED have no case there because they
     * change through the date picker and checkbox listeners.
     */
    private enum ChangeType {
        DATE, NAME, UNIT, DOSAGE, REASON, DOCTOR, PHARMACY, FINISHED
    }

    /**
     * Callbacks fired after the record is persisted or deleted; changed is used only for a date
     * change of an existing record.
     */
    public interface ItemChangeListener {

        void added();

        void changed();

        void deleted();

        void saved();

    }

    private boolean autoSave = false; // whether to save the change or not when the fragment pauses

    /**
     * Null until setChangeListener is called; every callback site checks for null first.
     */
    private ItemChangeListener changeListener;

    /**
     * The fragment must be built here, because getMedication reads the "medication" key from these
     * arguments and fails without them.
     */
    public static MedicationFragment newInstance(Medication medication) {
        MedicationFragment fragment = new MedicationFragment();

        // binding data with the fragment arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("medication", medication);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the delete item can appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        Medication medication = getMedication();
        Medication.Status status = medication.status();
        // Saves only if an edit happened in this view (autoSave) and the record is not already
        // SAVED; the status is read before save so that only a NEW record triggers added.
        if (status != Medication.Status.SAVED && autoSave) {
            medication.save();
            if (changeListener != null && status == Medication.Status.NEW) {
                changeListener.added();
            }
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Medication medication = getMedication();
        // Delete is offered only for records that already exist and are not linked to an event.
        if (medication.status() != Medication.Status.NEW && !medication.isLinkToEvent()) {
            inflater.inflate(R.menu.general_item_delete, menu);
        }
    }

    public Medication getMedication() {
        return getArguments().getParcelable("medication");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medication_view);
        // The content section runs first, so its listeners are attached before the footer's
        // initial visibility is set from the status.
        onCreateContentSection(view);
        onCreateFooterSection(view);
        return view;
    }

    private void onCreateContentSection(final View view) {
        final Medication medication = getMedication();
        // init date picker
        TextView dateText = (TextView) view.findViewById(R.id.date);
        dateText.setText(medication.getDate());
        // The picker is wired up even for event-linked records; the hidden button below is what
        // blocks date changes for them.
        onCreateDatePicker(view);

        // hide the change date icon if the medication is linked to an event
        if (medication.isLinkToEvent()) {
            ImageButton changeDateButton = (ImageButton) view.findViewById(R.id.change_date);
            changeDateButton.setVisibility(View.GONE);
        }

        EditText nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setText(medication.getName());
        // Text is set before the watcher is attached, so filling the field does not count as an
        // edit; the original passed is the value at view creation.
        nameEdit.addTextChangedListener(createTextWatcher(view, ChangeType.NAME, medication.getName()));

        EditText unitEdit = (EditText) view.findViewById(R.id.unit);
        unitEdit.setText(medication.getUnit());
        unitEdit.addTextChangedListener(createTextWatcher(view, ChangeType.UNIT, medication.getUnit()));

        EditText dosageEdit = (EditText) view.findViewById(R.id.dosage);
        dosageEdit.setText(medication.getDosage());
        dosageEdit.addTextChangedListener(createTextWatcher(view, ChangeType.DOSAGE, medication.getDosage()));

        EditText reasonEdit = (EditText) view.findViewById(R.id.reason);
        reasonEdit.setText(medication.getReason());
        reasonEdit.addTextChangedListener(createTextWatcher(view, ChangeType.REASON, medication.getReason()));

        EditText doctorEdit = (EditText) view.findViewById(R.id.doctor);
        doctorEdit.setText(medication.getDoctor());
        doctorEdit.addTextChangedListener(createTextWatcher(view, ChangeType.DOCTOR, medication.getDoctor()));

        EditText pharmacyEdit = (EditText) view.findViewById(R.id.pharmacy);
        pharmacyEdit.setText(medication.getPharmacy());
        pharmacyEdit.addTextChangedListener(createTextWatcher(view, ChangeType.PHARMACY, medication.getPharmacy()));

        CheckBox finishedCheckBox = ((CheckBox) view.findViewById(R.id.finished));
        finishedCheckBox.setChecked(medication.isFinished());
        // Attached after setChecked for the same reason, so the initial state does not mark the
        // record changed.
        finishedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                medication.setFinished(isChecked);
                ImageView finishedImage = (ImageView) view.findViewById(R.id.finished_image);
                if (!isChecked) {
                    finishedImage.setVisibility(View.VISIBLE);
                    finishedImage.setImageResource(R.drawable.being_used);
                } else {
                    finishedImage.setVisibility(View.GONE);
                }
                notifyOnDataChanged(view);
            }
        });

        // Same rule as the list rows: the "being used" icon only for unfinished medications.
        ImageView finishedImage = (ImageView) view.findViewById(R.id.finished_image);
        if (!medication.isFinished()) {
            finishedImage.setVisibility(View.VISIBLE);
            finishedImage.setImageResource(R.drawable.being_used);
        } else {
            finishedImage.setVisibility(View.GONE);
        }
    }

    private void onCreateDatePicker(final View view) {
        Medication medication = getMedication();
        // Captured once at view creation, so the picker always opens at the original date, even
        // after the user has already picked a new one.
        final Long time = medication.getTimestamp();
        ImageButton button = (ImageButton) view.findViewById(R.id.change_date);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment fragment = DatePickerFragment.newInstance(time);
                fragment.setDateChangeListener(new DatePickerFragment.DateChangeListener() {
                    @Override
                    public void setDateSet(long date) {
                        notifyOnDateChanged(view, date);
                    }
                });
                fragment.show(getSupportActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, as other screens may change the shared action bar subtitle.
        getSupportActionBar().setSubtitle(getString(R.string.medication));
    }

    /**
     * When changing the date, it will not be included in the text listener.
     * We need to create a listener to listen on the date change of the medication.
     *
     * @param view The medication view.
     * @param date The new date.
     */
    private void notifyOnDateChanged(View view, long date) {
        Medication medication = getMedication();
        medication.setDate(date);
        if (medication.status() != Medication.Status.NEW) {
            medication.setStatus(Medication.Status.CHANGED);
        }
        notifyOnDataChanged(view);

        // The label is refreshed from the model, so it shows the date as getDate formats it.
        TextView dateText = (TextView) view.findViewById(R.id.date);
        dateText.setText(medication.getDate());
    }

    private void notifyOnDataChanged(View contentView) {
        Medication medication = getMedication();
        // A NEW record keeps its status, so a later save still reports it through added.
        if (medication.status() != Medication.Status.NEW) {
            medication.setStatus(Medication.Status.CHANGED);
        }
        // From now on onPause saves the record, and every text watcher passes each later edit to
        // the model.
        autoSave = true;
        LinearLayout footer = (LinearLayout) contentView.findViewById(R.id.footer);
        // Reveals the save and cancel buttons, which start hidden for an unchanged saved record.
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * original is typed as Object but is always cast to String in afterTextChanged.
     */
    private TextWatcher createTextWatcher(final View view, final ChangeType type, final Object original) {
        final Medication medication = getMedication();
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean dataChanged = false;
                // The comparison is against the value at view creation, not the previous
                // keystroke. A null original makes every edit count as a change, and after the
                // first edit every text reaches the model, the original typed back included.
                String old = (String) original;
                if (old == null || !old.equals(editable.toString()) || autoSave) {
                    // With no matching case, for example DATE, no setter runs but the edit still
                    // counts as a change.
                    switch (type) {
                        case NAME:
                            medication.setName(editable.toString());
                            break;
                        case UNIT:
                            medication.setUnit(editable.toString());
                            break;
                        case DOSAGE:
                            medication.setDosage(editable.toString());
                            break;
                        case REASON:
                            medication.setReason(editable.toString());
                            break;
                        case DOCTOR:
                            medication.setDoctor(editable.toString());
                            break;
                        case PHARMACY:
                            medication.setPharmacy(editable.toString());
                            break;
                    }
                    dataChanged = true;
                }
                if (dataChanged) {
                    notifyOnDataChanged(view);
                }
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Nothing is deleted until the user confirms with the positive button.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSupportActivity());
                alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Medication medication = getMedication();
                        // The record is given the DELETED status and then saved, and the listener
                        // is told after save returns.
                        medication.setStatus(Medication.Status.DELETED);
                        medication.save();
                        if (changeListener != null) {
                            changeListener.deleted();
                        }
                        dialog.cancel();
                        // Leaving the screen pauses the fragment, so onPause runs after the
                        // deletion.
                        getFragmentManager().popBackStack();
                        // The message is the name placed between two string resources.
                        Toast.makeText(getSupportActivity(),
                                getString(R.string.medication_record_deleted) + medication.getName() + "." + getString(R.string.medication_record_deleted2),
                                Toast.LENGTH_LONG).show();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void onCreateFooterSection(View view) {
        final Medication medication = getMedication();
        final LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
        Medication.Status status = medication.status();
        // The footer starts visible for NEW or CHANGED records, so a new record can be saved
        // without editing first.
        if (status == Medication.Status.CHANGED || status == Medication.Status.NEW) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a CHANGED record is reloaded to drop the edits; a NEW one is left as it is
                // and is not saved.
                if (medication.status() == Medication.Status.CHANGED) {
                    medication.load();
                }
                // Cleared before leaving, so the onPause triggered by popBackStack skips its save.
                autoSave = false;
                getFragmentManager().popBackStack();
            }
        });
        Button saveButton = (Button) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name and the empty string of a field edited and then cleared are rejected.
                if (medication.getName() == null || medication.getName().isEmpty()) {
                    Toast.makeText(getSupportActivity(),
                            getString(R.string.empty_medication_name),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The status is read before save, so the branches and the toast below use the
                    // state before saving.
                    Medication.Status status = medication.status();
                    // An already SAVED record is not saved again, but the screen still closes and
                    // a toast is shown.
                    if (status != Medication.Status.SAVED) {
                        medication.save();
                        if (changeListener != null) {
                            changeListener.saved();
                            // saved is always reported first, then added for a new record or
                            // changed for a moved date.
                            if (status == Medication.Status.NEW) {
                                changeListener.added();
                            } else {
                                // Only a date change is reported to the listener, not other data changes.
                                if (medication.isDateChanged()) {
                                    changeListener.changed();
                                }
                            }
                        }
                    }
                    getFragmentManager().popBackStack();

                    // show toast
                    String toastMsg = "";
                    // For SAVED no case matches and toastMsg stays empty, so a record named
                    // Aspirin gives just "Aspirin.".
                    switch (status) {
                        case NEW:
                            toastMsg = getString(R.string.medication_record_added);
                            break;
                        case CHANGED:
                            toastMsg = getString(R.string.medication_record_updated);
                            break;
                    }
                    Toast.makeText(getSupportActivity(), toastMsg + medication.getName() + ".", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The listener is read at each callback rather than captured, so it may be set or replaced at
     * any time.
     */
    public void setChangeListener(ItemChangeListener listener) {
        this.changeListener = listener;
    }
}
