/*
 * Shows and edits one profile's personal record: basic details, emergency contact, insurance,
 * doctors and pharmacies, allergies and treated diseases. onCreateView loads a Personal for the
 * profile held in the fragment arguments and builds each section from it. Each field gets a
 * TextWatcher that writes edits into the matching model object. Every edit, add or delete ends in
 * notifyOnDataChanged, which marks the record CHANGED (unless it is NEW), sets the shared autoSave
 * flag and shows the save/cancel footer. The save and cancel buttons pop the back stack, and
 * onPause saves pending edits while autoSave is set. Removed agencies, allergies and diseases are
 * given status DELETED, and entries with that status are skipped when the sections are built.
 */
package com.belrania.cancercare.profile;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.DatePickerFragment;
import com.belrania.cancercare.fragement.DatePickerFragment.DateChangeListener;
import com.belrania.cancercare.fragement.ExpandableListView;
import com.belrania.cancercare.fragement.MultiItemPickerFragment;
import com.belrania.cancercare.fragement.SingleItemPickerFragment;
import com.belrania.cancercare.model.Allergies;
import com.belrania.cancercare.model.Allergies.Allergy;
import com.belrania.cancercare.model.EmergencyContact;
import com.belrania.cancercare.model.HealthCareProvider;
import com.belrania.cancercare.model.HealthCareProvider.Agency;
import com.belrania.cancercare.model.Insurance;
import com.belrania.cancercare.model.Personal;
import com.belrania.cancercare.model.PersonalBasic;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.TreatedDiseases;
import com.belrania.cancercare.model.TreatedDiseases.Disease;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class PersonalFragment extends Fragment {
  /**
   * Set to true by notifyOnDataChanged on any edit and cleared only by the cancel button. onPause
   * saves only while it is true. The text watchers also read it as "an edit has already happened",
   * so once it is set they store every later change.
   */
  private boolean autoSave = false;
  /**
   * Created anew in each onCreateView and shared by every listener in this fragment. onPause reads
   * it too, so it relies on onCreateView having run first.
   */
  private Personal personal;

  /**
   * Chooses which setter a text watcher calls. The agency watcher reuses NAME, HOME_PHONE and NOTE
   * for an agency's name, phone and comments. REACTION is used only by the allergy watcher.
   */
  private enum ChangeType {
    NAME, HOME_PHONE, CELL_PHONE, ADDRESS, EMERGENCY_NAME, EMERGENCY_PHONE,
    INSURANCE_NAME, INSURANCE_PHONE, INSURANCE_POLICY, NOTE, REACTION
  }

  /**
   * The profile is stored as a parcelable under the key "profile", and getProfile reads that same
   * key back on every call. A fragment built without this factory has no arguments, so getProfile
   * would fail.
   */
  public static PersonalFragment newInstance(Profile profile) {
    PersonalFragment personalFragment = new PersonalFragment();
    Bundle args = new Bundle();
    args.putParcelable("profile", profile);
    personalFragment.setArguments(args);
    return personalFragment;
  }

  public Profile getProfile() {
    return getArguments().getParcelable("profile");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call onCreateOptionsMenu is never invoked and the delete item cannot appear.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.personal_information_view);

    Profile p = getProfile();
    ContentResolver contentResolver = getSupportActivity().getContentResolver();
    // Every create* method below reads its data from personal, so the load must finish before any
    // section is built.
    personal = new Personal(p, contentResolver);
    personal.load();
    // The footer is wired first because its starting visibility depends on the status that load
    // has just set.
    createFooterSection(rootView);
    createBasicView(rootView);
    createEmergencyContactView(rootView);
    createInsuranceView(rootView);
    createHealthCareProviderView(rootView);
    createAllergiesView(rootView);
    createBeingTreatedForView(rootView);

    // A back key event reaching the root view is consumed and only shows a toast. Leaving the
    // screen this way is therefore left to the save and cancel buttons. The listener sees both the
    // key-down and key-up events.
    rootView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          handled = true;
          Toast.makeText(getSupportActivity(), "!",
              Toast.LENGTH_LONG)
              .show();
        }
        return handled;
      }
    });

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Profile profile = getProfile();
    Profile.Status status = profile.status();
    // A profile whose status is NEW gets no delete item in the menu.
    if (status != Profile.Status.NEW) {
      inflater.inflate(R.menu.general_item_delete, menu);
    }
  }

  private void createFooterSection(final View contentView) {
    final LinearLayout footer =
        (LinearLayout) contentView.findViewById(R.id.footer);
    // Handle visibility for footer
    Personal.Status status = personal.status();
    // A freshly created record (NEW) or one already marked CHANGED opens with save/cancel showing.
    // A SAVED record hides the footer until the first edit.
    if (status == Personal.Status.CHANGED || status == Personal.Status.NEW) {

      footer.setVisibility(View.VISIBLE);
    } else {
      footer.setVisibility(View.GONE);
    }

    Button cancel = (Button) contentView.findViewById(R.id.cancel_button);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Only a CHANGED record is reloaded to discard edits; a NEW one is left as it is.
        if (personal.status() == Personal.Status.CHANGED) {
          personal.load();
        }
        // autoSave is cleared before popping the back stack. Otherwise the onPause that follows
        // would save the edits the user just cancelled.
        autoSave = false;
        footer.setVisibility(View.GONE);
        getFragmentManager().popBackStack();
      }
    });

    Button save = (Button) contentView.findViewById(R.id.save_button);
    save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // A record already SAVED is not written again. Either way the screen closes.
        if (personal.status() != Personal.Status.SAVED) {
          personal.save();
        }
        footer.setVisibility(View.GONE);
        getFragmentManager().popBackStack();
      }
    });
  }

  private void createBasicView(final View contentView) {
    PersonalBasic basic = personal.getPersonalBasic();
    EditText name = (EditText) contentView.findViewById(R.id.name);
    // The text is filled in before the watcher is attached, so setting the starting value does not
    // count as an edit.
    name.setText(basic.getName());
    name.addTextChangedListener(createTextWatcher(contentView,
        ChangeType.NAME, basic.getName()));

    TextView date_of_birth =
        (TextView) contentView.findViewById(R.id.date_of_birth);
    // Shows the formatted birth date followed by basic.age() in parentheses. notifyOnDateChanged
    // rebuilds the same label after a change.
    date_of_birth.setText(Personal.format(basic.getDateOfBirth())
        + " (" + basic.age() + ")");
    createDatePicker(contentView);

    EditText homePhone = (EditText) contentView.findViewById(R.id.home_phone);
    homePhone.setText(basic.getHomePhone());
    homePhone.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.HOME_PHONE, basic.getHomePhone()));

    EditText cellPhone = (EditText) contentView.findViewById(R.id.cell_phone);
    cellPhone.setText(basic.getCellPhone());
    cellPhone.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.CELL_PHONE, basic.getCellPhone()));

    EditText address = (EditText) contentView.findViewById(R.id.address);
    address.setText(basic.getAddress());
    address.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.ADDRESS, basic.getAddress()));
  }

  private void createDatePicker(final View contentView) {
    PersonalBasic basic = personal.getPersonalBasic();
    // Captured once, when the button is wired, and passed to the picker as its starting date.
    final Long time = basic.getDateOfBirth();

    ImageButton pickDate = (ImageButton) contentView.findViewById(
        R.id.change_date);
    pickDate.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        DatePickerFragment dpf =
            DatePickerFragment.newInstance(time);
        dpf.setDateChangeListener(new DateChangeListener() {

          public void setDateSet(long date) {
            // The chosen date is passed to notifyOnDateChanged, which stores it and refreshes the
            // label.
            notifyOnDateChanged(contentView, date);
          }
        });
        dpf.show(getSupportActivity());
      }
    });
  }

  private void notifyOnDateChanged(final View contentView, long date) {
    PersonalBasic basic = personal.getPersonalBasic();

    // The date goes straight into the model; unlike the text fields, there is no comparison with
    // the old value.
    basic.setDateOfBirth(date);

    if (personal.status() != Personal.Status.NEW) {
      personal.setStatus(Personal.Status.CHANGED);
    }
    // Sets autoSave and shows the footer, so a date change alone is enough for onPause to save.
    notifyOnDataChanged(contentView);

    // The label is rebuilt from the model so that the age in parentheses is recomputed from the
    // new date.
    TextView date_of_birth = (TextView) contentView.findViewById(
        R.id.date_of_birth);
    date_of_birth.setText(Personal.format(basic.getDateOfBirth())
        + " (" + basic.age() + ")");
  }

  /**
   * The common path for every edit, add or delete in this fragment. A NEW record keeps NEW, so
   * onPause can still apply its non-empty-name rule to it.
   */
  private void notifyOnDataChanged(final View contentView) {
    if (personal.status() != Personal.Status.NEW) {
      personal.setStatus(Personal.Status.CHANGED);
    }
    autoSave = true;
    LinearLayout footer =
        (LinearLayout) contentView.findViewById(R.id.footer);
    footer.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Don't delete current profile.
    switch (item.getItemId()) {
    case R.id.menu_delete:
      // Deleting asks for confirmation first; only the positive button acts.
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
          getSupportActivity());
      // set title
      alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));

      alertDialogBuilder
          .setPositiveButton(getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  Profile p = getProfile();
                  // The active profile is never deleted. The user only sees a toast, and the
                  // profile and record are left unchanged.
                  if (p.isActive()) {
                    Toast.makeText(getSupportActivity(),
                        "Can't delete active profile '"
                            + p.getName() + "'!",
                        Toast.LENGTH_LONG).show();
                  } else {
                    // The profile is marked DELETED and saved first, then the personal record is
                    // marked and saved the same way. After that the screen closes and a toast
                    // confirms the deletion.
                    p.setStatus(Profile.Status.DELETED);
                    p.save();
                    personal.setStatus(Personal.Status.DELETED);
                    personal.save();
                    dialog.cancel();
                    getFragmentManager().popBackStack();
                    Toast.makeText(getSupportActivity(),
                        "Profile '" + p.getName()
                        + "' deleted!", Toast.LENGTH_LONG)
                        .show();
                  }
                }
              })
          .setNegativeButton(getString(R.string.no),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });

      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();

      // show it
      alertDialog.show();

      return true;
    default:
      return super.onOptionsItemSelected(item);

    }
  }

  private void createEmergencyContactView(final View contentView) {
    LinearLayout titleSection = (LinearLayout) contentView.findViewById(
        R.id.emergency_section);
    TextView title = (TextView) titleSection.findViewById(R.id.title);
    title.setText(getString(R.string.emergency_contact));

    EmergencyContact contact = personal.getEmergencyContact();
    EditText name = (EditText) contentView.findViewById(
        R.id.emergency_name);
    name.setText(contact.getName());
    name.addTextChangedListener(createTextWatcher(contentView,
        ChangeType.EMERGENCY_NAME, contact.getName()));

    EditText phone = (EditText) contentView.findViewById(
        R.id.emergency_phone);
    phone.setText(contact.getPhone());
    phone.addTextChangedListener(createTextWatcher(contentView,
        ChangeType.EMERGENCY_PHONE, contact.getPhone()));
  }

  private void createInsuranceView(final View contentView) {
    LinearLayout titleSection = (LinearLayout) contentView.findViewById(
        R.id.insurance_section);
    TextView title = (TextView) titleSection.findViewById(R.id.title);
    title.setText(getString(R.string.group_insurance));

    Insurance insurance = personal.getInsurance();
    EditText name = (EditText) contentView.findViewById(R.id.insurance_name);
    name.setText(insurance.getName());
    name.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.INSURANCE_NAME, insurance.getName()));

    EditText phone =
        (EditText) contentView.findViewById(R.id.insurance_phone);
    phone.setText(insurance.getPhone());
    phone.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.INSURANCE_PHONE, insurance.getPhone()));

    EditText policy = (EditText) contentView.findViewById(
        R.id.policy);
    policy.setText(insurance.getPolicy());
    policy.addTextChangedListener(createTextWatcher(
        contentView, ChangeType.INSURANCE_POLICY, insurance.getPolicy()));
  }

  private void createHealthCareProviderView(final View contentView) {

    final LinearLayout titleSection = (LinearLayout) contentView.findViewById(
        R.id.healthcare_section);
    TextView title = (TextView) titleSection.findViewById(R.id.title);
    title.setText(getString(R.string.doctors_pharmacies));

    final ArrayList<String> healthCareProviderTypes = new ArrayList<String>();
    // Each Type constant becomes a label with underscores turned into spaces, for example A_B
    // becomes "A B". createAgencyView uses the same conversion for the type it shows.
    for (int i = 0; i < HealthCareProvider.Type.values().length; i++) {
      healthCareProviderTypes.add(HealthCareProvider.Type.values()[i]
          .toString().replaceAll("_", " "));
    }
    final LinearLayout healthcareSection = (LinearLayout) contentView
        .findViewById(R.id.healthcare);
    final HealthCareProvider provider = personal.getHealthCareProvider();
    List<Agency> agencies = provider.getAgencies();
    // Agencies with status DELETED stay in the provider's list but get no view.
    for (Agency agency : agencies) {
      if (agency.status() != HealthCareProvider.Status.DELETED) {
        createAgencyView(contentView, agency, healthcareSection);
      }
    }
    ImageButton addButton = (ImageButton) titleSection.findViewById(R.id.add);
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SingleItemPickerFragment sipf =
            SingleItemPickerFragment.newInstance(healthCareProviderTypes);
        sipf.setChangeListener(new SingleItemPickerFragment.ItemChangeListener() {

          @Override
          public void setChecked(String checkedItem) {
            // The picked label is passed unchanged to addAgency. The new agency's view is appended
            // below the existing ones, and the record is marked changed.
            Agency agency = provider.addAgency(checkedItem);
            createAgencyView(contentView, agency, healthcareSection);
            notifyOnDataChanged(contentView);
          }
        });
        sipf.show(getSupportActivity());
      }
    });
  }

  private void createAgencyView(final View contentView, final Agency agency,
      final LinearLayout healthcareSection) {
    // Each agency gets its own inflated table in the section. Its delete button and watchers hold
    // this agency object, so edits go straight to it.
    final TableLayout agencyTable =
        (TableLayout) View.inflate(getSupportActivity(),
            R.layout.healthcare_provider_agency, null);
    healthcareSection.addView(agencyTable);
    TextView type = (TextView) agencyTable.findViewById(R.id.type);
    type.setText(agency.getType().toString().replaceAll("_", " "));

    ImageButton delete = (ImageButton) agencyTable.findViewById(R.id.delete);
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(getSupportActivity());
        // set title
        alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));

        alertDialogBuilder
            .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    // The agency is only marked DELETED and its view removed. It stays in the
                    // provider's list and is skipped the next time the section is built.
                    agency.setStatus(HealthCareProvider.Status.DELETED);
                    dialog.cancel();
                    healthcareSection.removeView(agencyTable);
                    notifyOnDataChanged(contentView);
                  }
                })
            .setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
      }
    });

    EditText name = (EditText) agencyTable.findViewById(R.id.name);
    name.setText(agency.getName());
    name.addTextChangedListener(createAgencyTextWatcher(contentView,
        ChangeType.NAME,
        agency.getName(), agency));
    // An agency that is still NEW, such as one just added with the add button, gets focus on its
    // name field.
    if (agency.status() == HealthCareProvider.Status.NEW) {
      name.requestFocus();
    }

    EditText phone =
        (EditText) agencyTable.findViewById(R.id.phone);
    phone.setText(agency.getPhone());
    // HOME_PHONE is the selector the agency watcher maps to agency.setPhone.
    phone.addTextChangedListener(createAgencyTextWatcher(
        contentView, ChangeType.HOME_PHONE, agency.getPhone(), agency));

    EditText comments = (EditText) agencyTable.findViewById(
        R.id.comments);
    comments.setText(agency.getComments());
    comments.addTextChangedListener(createAgencyTextWatcher(
        contentView, ChangeType.NOTE, agency.getComments(), agency));
  }

  private void createAllergiesView(final View contentView) {

    LinearLayout titleSection = (LinearLayout) contentView.findViewById(
        R.id.allergies_section);
    TextView title = (TextView) titleSection.findViewById(R.id.title);
    title.setText(getString(R.string.allergies));

    final LinearLayout allergiesSection = (LinearLayout) contentView
        .findViewById(R.id.allergies);
    final Allergies allergies = personal.getAllergies();
    List<Allergy> allergyList = allergies.getList();
    // As with agencies, allergies marked DELETED stay in the list but get no view.
    for (Allergy allergy : allergyList) {
      if (allergy.status() != Allergies.Status.DELETED) {
        createAllergyView(contentView, allergy, allergiesSection);
      }
    }
    ImageButton addButton = (ImageButton) titleSection.findViewById(R.id.add);
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Unlike agencies, a new allergy is created without a picker. Its view is appended and the
        // record is marked changed straight away.
        Allergy allergy = allergies.addAllergy();
        createAllergyView(contentView, allergy, allergiesSection);
        notifyOnDataChanged(contentView);
      }
    });
  }

  private void createAllergyView(final View contentView, final Allergy allergy,
      final LinearLayout allergiesSection) {
    final TableLayout allergyTable =
        (TableLayout) View.inflate(getSupportActivity(),
            R.layout.allergy_entry, null);
    allergiesSection.addView(allergyTable);

    ImageButton delete = (ImageButton) allergyTable.findViewById(R.id.delete);
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(getSupportActivity());
        // set title
        alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));

        alertDialogBuilder
            .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    // Only marked and unlinked from the screen; the allergy object stays in the
                    // allergies list.
                    allergy.setStatus(Allergies.Status.DELETED);
                    dialog.cancel();
                    allergiesSection.removeView(allergyTable);
                    notifyOnDataChanged(contentView);
                  }
                })
            .setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
      }
    });

    EditText name = (EditText) allergyTable.findViewById(R.id.name);
    name.setText(allergy.getName());
    name.addTextChangedListener(createAllergyTextWatcher(contentView,
        ChangeType.NAME,
        allergy.getName(), allergy));
    // A NEW allergy, such as one just added, gets focus on its name field.
    if (allergy.status() == Allergies.Status.NEW) {
      name.requestFocus();
    }

    EditText reaction =
        (EditText) allergyTable.findViewById(R.id.allergic_reaction);
    reaction.setText(allergy.getReaction());
    reaction.addTextChangedListener(createAllergyTextWatcher(
        contentView, ChangeType.REACTION, allergy.getReaction(), allergy));
  }

  private void createBeingTreatedForView(final View contentView) {
    final LinearLayout titleSection = (LinearLayout) contentView.findViewById(R.id.treated_for_section);
    TextView title =
        (TextView) titleSection.findViewById(R.id.title);
    title.setText(getString(R.string.treated_for));

    // diseases is the model's list, which keeps DELETED entries. The adapter below works on a copy
    // of it.
    final TreatedDiseases treatedDiseases = personal.getBeingTreatedDiseases();
    final List<Disease> diseases = treatedDiseases.getDiseases();
    ExpandableListView listView = (ExpandableListView) contentView.findViewById(R.id.disease_list);
    listView.setExpanded(true);
    // The adapter keeps its own list of the diseases shown, so those marked DELETED leave it.
    final ArrayAdapter<Disease> listAdapter =
        new DiseaseArrayAdapter(getSupportActivity(), new ArrayList<Disease>(diseases));
    listView.setAdapter(listAdapter);

    ImageButton addButton =
        (ImageButton) titleSection.findViewById(R.id.add);
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The picker is opened with the names of the diseases shown now as its checked set.
        final String[] diseaseArray = new String[listAdapter.getCount()];
        for (int i = 0; i < diseaseArray.length; i++) {
          diseaseArray[i] = listAdapter.getItem(i).getName();
        }
        MultiItemPickerFragment mipf = MultiItemPickerFragment.newInstance(
            TreatedDiseases.KNOWN_DISEASES, diseaseArray);
        mipf.setChangeListener(new MultiItemPickerFragment.ItemChangeListener() {

          @Override
          public void setChecked(ArrayList<String> checkedItems) {
            // Any disease whose name is not among the checked items is marked DELETED and taken
            // out of the adapter. An entry that was already DELETED is marked again, and removing
            // it from the adapter changes nothing since it is no longer there. This test is
            // case-sensitive, while the add test below ignores case. Example: shown A and B,
            // checked B and C gives A deleted, B kept, and C added through addDisease.
            for (Disease disease : diseases) {
              // mark unchecked ones as deleted.
              String name = disease.getName();
              if (!checkedItems.contains(name)) {
                disease.setStatus(TreatedDiseases.Status.DELETED);
                listAdapter.remove(disease);
              }
            }

            // A checked name is added only if no entry in the list that is not DELETED matches it,
            // ignoring case, so a disease unchecked before is added again.
            for (String checked : checkedItems) {
              boolean isNew = true;
              for (Disease disease : diseases) {
                String name = disease.getName();
                if (name.equalsIgnoreCase(checked)
                    && disease.status() != TreatedDiseases.Status.DELETED) {
                  isNew = false;
                  break;
                }
              }
              if (isNew) {
                // addDisease creates the model entry, and the same object is added to the adapter
                // so the list shows it.
                listAdapter.add(treatedDiseases.addDisease(checked));
              }
            }
            listAdapter.notifyDataSetChanged();
            // Any picker result counts as an edit, even one that changes no disease.
            notifyOnDataChanged(contentView);
          }
        }
            );
        mipf.show(getSupportActivity());
      }
    }
        );
  }

  @Override
  public void onResume() {
    super.onResume();
    // The action bar subtitle is set again on every resume, so it is restored after returning from
    // another screen.
    getSupportActionBar().setSubtitle(getString(R.string.personal_information));
  }

  @Override
  public void onPause() {
    // Nothing is saved unless an edit happened here (autoSave) and the record is not already
    // SAVED.
    if (personal.status() != Personal.Status.SAVED && autoSave) {

      // A NEW record is saved only once it has a name. For example, a null name or "" (length 0)
      // leaves it unsaved, while "A" saves it. A CHANGED or DELETED record is saved without this
      // check.
      if (personal.status() == Personal.Status.NEW) {
        String name = personal.getPersonalBasic().getName();
        if (name != null && name.length() > 0) {
          personal.save();
        }
      } else {
        personal.save();
      }
    }
    super.onPause();
  }

  private TextWatcher createTextWatcher(final View contentView,
      final ChangeType type, final Object object) {
    // The three model parts are fetched once, when the watcher is created. Later edits are written
    // into these same objects.
    final PersonalBasic basic = personal.getPersonalBasic();
    final EmergencyContact emergencyContact = personal.getEmergencyContact();
    final Insurance insurance = personal.getInsurance();

    return new TextWatcher() {
      @Override
      public void onTextChanged(final CharSequence s, final int start,
          final int before, final int count) {
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start,
          final int count, final int after) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        boolean changed = false;
        // object holds the field's value from when the watcher was built; every caller passes a
        // String getter. A null starting value makes every edit count as a change.
        String objString = (String) object;
        // Compared against the value captured when the watcher was created, not the previous
        // keystroke, so the original text marks nothing changed until the first edit; after it,
        // typing the original back stores it too.
        if (objString == null || !objString.equals(s.toString()) || autoSave) {

          switch (type) {
          case NAME:
            basic.setName(s.toString());
            break;
          case HOME_PHONE:
            basic.setHomePhone(s.toString());
            break;
          case CELL_PHONE:
            basic.setCellPhone(s.toString());
            break;
          case ADDRESS:
            basic.setAddress(s.toString());
            break;
          case EMERGENCY_NAME:
            emergencyContact.setName(s.toString());
            break;
          case EMERGENCY_PHONE:
            emergencyContact.setPhone(s.toString());
            break;
          case INSURANCE_NAME:
            insurance.setName(s.toString());
            break;
          case INSURANCE_PHONE:
            insurance.setPhone(s.toString());
            break;
          case INSURANCE_POLICY:
            insurance.setPolicy(s.toString());
            break;
          // NOTE and REACTION fall through here; this watcher is never created with them.
          default:
            break;
          }
          // When autoSave is already set, this runs on every keystroke, so the footer and status
          // are refreshed even if the text matches the start value.
          changed = true;
        }
        if (changed) {
          notifyOnDataChanged(contentView);
        }
      }
    };
  }

  private TextWatcher createAgencyTextWatcher(final View contentView,
      final ChangeType type, final Object object, final Agency agency) {
    return new TextWatcher() {
      @Override
      public void onTextChanged(final CharSequence s, final int start,
          final int before, final int count) {
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start,
          final int count, final int after) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        boolean changed = false;
        String objString = (String) object;
        // Same start-value and autoSave test as createTextWatcher, applied to one agency.
        if (objString == null || !objString.equals(s.toString()) || autoSave) {

          switch (type) {
          case NAME:
            agency.setName(s.toString());
            break;
          case HOME_PHONE:
            agency.setPhone(s.toString());
            break;
          case NOTE:
            agency.setComments(s.toString());
            break;
          default:
            break;
          }
          // Only a SAVED agency is moved to CHANGED. A NEW agency keeps NEW, so its status still
          // shows it was added rather than edited.
          if (agency.status() == HealthCareProvider.Status.SAVED) agency.setStatus(HealthCareProvider.Status.CHANGED);
          changed = true;
        }
        if (changed) {
          notifyOnDataChanged(contentView);
        }
      }
    };
  }

  private TextWatcher createAllergyTextWatcher(final View contentView,
      final ChangeType type, final Object object, final Allergy allergy) {
    return new TextWatcher() {
      @Override
      public void onTextChanged(final CharSequence s, final int start,
          final int before, final int count) {
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start,
          final int count, final int after) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        boolean changed = false;
        String objString = (String) object;
        // Same start-value and autoSave test as createTextWatcher, applied to one allergy.
        if (objString == null || !objString.equals(s.toString()) || autoSave) {

          switch (type) {
          case NAME:
            allergy.setName(s.toString());
            break;
          case REACTION:
            allergy.setReaction(s.toString());
            break;
          default:
            break;
          }
          // As for agencies, only SAVED becomes CHANGED; NEW allergies keep their status.
          if (allergy.status() == Allergies.Status.SAVED) allergy.setStatus(Allergies.Status.CHANGED);
          changed = true;
        }
        if (changed) {
          notifyOnDataChanged(contentView);
        }
      }
    };
  }

  /**
   * Shows each disease as a plain TextView holding its name. getView reads the entry at the given
   * position from the list passed to the constructor.
   */
  public class DiseaseArrayAdapter extends ArrayAdapter<Disease> {
    private final Activity context;
    private final List<Disease> diseases;

    public DiseaseArrayAdapter(Activity context, List<Disease> diseases) {
      super(context, R.id.disease_list, diseases);
      this.context = context;
      this.diseases = diseases;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;
      // A new TextView is made only when there is no view to reuse; a reused one is just given new
      // text.
      if (convertView == null) {
        textView = new TextView(context);
        // With the single-argument setTextSize the unit is scaled pixels. The size is set only on
        // creation, and reused views keep it.
        textView.setTextSize(16);
      } else {
        textView = (TextView) convertView;
      }

      Disease disease = diseases.get(position);
      textView.setText(disease.getName());
      return textView;
    }
  }
}
