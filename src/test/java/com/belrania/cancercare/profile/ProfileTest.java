/*
 * Robolectric tests of the profiles page (AccountFragment) and of one profile's personal page
 * (PersonalFragment). Each test starts a new activity, where "Sample Patient" is the only stored
 * profile, at row 0. Static helpers type into fields and read them back, open list rows, and add
 * allergies, providers and diseases through their dialogs. The tests check saving by the save
 * button and by back, cancelling, choosing the active profile that other pages follow, and the
 * rule against deleting the active profile.
 */
package com.belrania.cancercare.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.account.AccountFragment;
import com.belrania.cancercare.blood.BloodTestListFragment;
import com.belrania.cancercare.provider.PersonalProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		// Pages.idle() runs after each click so the dialog or page it opens is present for the
		// next step.
		view.performClick();
		Pages.idle();
	}

	private static View first(View root, int list) {
		// Child 0 of a section's LinearLayout. A new entry is expected there, and the result is
		// null when the section is empty.
		return ((LinearLayout) root.findViewById(list)).getChildAt(0);
	}

	private static ListView profileList(HomeActivity activity) {
		// Found on the current page, so this works only while the profiles page is shown.
		return (ListView) Pages.current(activity).getView().findViewById(R.id.profile_list);
	}

	private static String rowName(HomeActivity activity, int position) {
		ListView list = profileList(activity);
		// Builds a new row view from the adapter and reads its name field.
		return text(list.getAdapter().getView(position, null, list), R.id.name);
	}

	/** Opens the profile of that row and returns its page. */
	private static View openRow(HomeActivity activity, int position) {
		ListView list = profileList(activity);
		// The row view is built from the adapter, and the position is passed as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Pages.idle();
		return Pages.current(activity).getView();
	}

	/** The stored sample profile opened from the profiles page of a new start. */
	private static View openSample(HomeActivity activity) {
		Pages.open(activity, Pages.PROFILES);
		return openRow(activity, 0);
	}

	private static View addAllergy(View root, String name) {
		// Every section has its own add button, so the button is looked up inside the section's
		// view.
		click(root.findViewById(R.id.allergies_section).findViewById(R.id.add));
		type(first(root, R.id.allergies), R.id.name, name);
		return first(root, R.id.allergies);
	}

	/** Adds a provider or agency of the type at that place in the picker. */
	private static void addAgency(View root, int type, String name) {
		click(root.findViewById(R.id.healthcare_section).findViewById(R.id.add));
		// Clicks the picker item at index type; index 4 is later shown as PHARMACY.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		Pages.idle();
		type(first(root, R.id.healthcare), R.id.name, name);
	}

	/** Toggles the diseases at those places in the picker. */
	private static void pickDiseases(View root, int... items) {
		// Each clickOnItem toggles one item, so clicking a checked item unchecks it; Pages.ok()
		// then applies the choice.
		click(root.findViewById(R.id.treated_for_section).findViewById(R.id.add));
		for (int item : items)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Pages.ok();
	}

	private static void deleteShown(HomeActivity activity) {
		// The delete menu item opens a confirmation that Pages.ok() accepts.
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.idle();
		Pages.ok();
	}

	@Test
	public void addsAProfileWithPersonalDataAndShowsItAgain() {
		HomeActivity activity = Pages.start();
		AccountFragment account = (AccountFragment) Pages.open(activity, Pages.PROFILES);
		// Only the stored sample profile exists at the start.
		assertEquals(1, profileList(activity).getAdapter().getCount());

		click(account.getView().findViewById(R.id.add_profile));
		View root = ((PersonalFragment) Pages.current(activity)).getView();
		type(root, R.id.name, "Ann Other");
		type(root, R.id.home_phone, "555-0200");
		type(root, R.id.emergency_name, "Bob Other");
		type(root, R.id.policy, "P-42");
		// addAllergy returns the new entry's view so its reaction field can be filled.
		type(addAllergy(root, "Penicillin"), R.id.allergic_reaction, "Rash");
		addAgency(root, 0, "Dr. Who");
		pickDiseases(root, 1);
		click(root.findViewById(R.id.save_button));

		// Saving returns to the profiles page, where the new profile takes row 1.
		assertTrue(Pages.current(activity) instanceof AccountFragment);
		assertEquals(2, profileList(activity).getAdapter().getCount());
		root = openRow(activity, 1);
		assertEquals("Ann Other", text(root, R.id.name));
		assertEquals("555-0200", text(root, R.id.home_phone));
		assertEquals("Bob Other", text(root, R.id.emergency_name));
		assertEquals("P-42", text(root, R.id.policy));
		assertEquals("Penicillin", text(first(root, R.id.allergies), R.id.name));
		assertEquals("Rash", text(first(root, R.id.allergies), R.id.allergic_reaction));
		assertEquals("Dr. Who", text(first(root, R.id.healthcare), R.id.name));
		// Picking one disease gives exactly one row in the disease list.
		assertEquals(1, ((ListView) root.findViewById(R.id.disease_list)).getAdapter().getCount());
	}

	@Test
	public void setsTheActiveProfileWhichOtherPagesFollowAndRefusesToDeleteIt() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.PROFILES);
		click(Pages.current(activity).getView().findViewById(R.id.add_profile));
		type(Pages.current(activity).getView(), R.id.name, "Ann");
		activity.onBackPressed(); // leaving saves the typed name
		Pages.idle();

		click(Pages.current(activity).getView().findViewById(R.id.set_active_profile));
		// Item 1 of the dialog is Ann, the second profile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Pages.ok();
		assertEquals("Profile 'Ann' set to the current profile.", ShadowToast.getTextOfLatestToast());
		ListView list = profileList(activity);
		// The active marker shows only on the row of the active profile.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.active).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.active).getVisibility());

		BloodTestListFragment blood = (BloodTestListFragment) Pages.open(activity, Pages.BLOOD);
		// The blood page's subtitle takes the active profile's name.
		assertEquals(activity.getString(R.string.blood_counts) + " - Ann", activity.getSupportActionBar().getSubtitle());
		assertEquals(1, blood.getListView().getAdapter().getCount()); // the header row only

		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 1);
		// The shown profile is the active one, so the delete is refused with a toast.
		deleteShown(activity);
		assertEquals("Can't delete active profile 'Ann'!", ShadowToast.getTextOfLatestToast());
		openSample(activity);
		// The sample profile is no longer active, so it can be deleted.
		deleteShown(activity);
		assertEquals("Profile 'Sample Patient' deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, profileList(activity).getAdapter().getCount());
		// Queries the personal table for profile 1. No rows means deleting the profile also
		// removed its personal data.
		Cursor rows = activity.getContentResolver().query(PersonalProvider.PersonalTable.CONTENT_URI, null,
				"PROFILE_ID=?", new String[] { "1" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
		// Ann moves up to row 0 after the sample is removed.
		assertEquals("Ann", rowName(activity, 0));
	}

	/** Edits of the stored profile saved on leaving, then edits and removals of its stored entries. */
	@Test
	public void editsAnExistingProfileAndItsStoredEntries() {
		HomeActivity activity = Pages.start();
		View root = openSample(activity);
		assertEquals("Sample Patient", text(root, R.id.name));
		// The date is followed by a part in parentheses, so only the prefix is compared.
		assertTrue(text(root, R.id.date_of_birth).startsWith("1970-05-14 ("));
		assertEquals("Blue Shield", text(root, R.id.insurance_name));
		type(root, R.id.name, "Sam Patient");
		type(root, R.id.emergency_phone, "555-0300");
		type(root, R.id.insurance_name, "Red Cross");
		type(root, R.id.insurance_name, "Blue Shield"); // typed back to the stored text
		// DatePicker months count from 0, so (1971, 0, 2) shows 1971-01-02.
		click(root.findViewById(R.id.change_date));
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).updateDate(1971, 0, 2);
		Pages.ok();
		assertTrue(text(root, R.id.date_of_birth).startsWith("1971-01-02 ("));
		addAllergy(root, "Nuts");
		addAgency(root, 4, "Corner Pharmacy");
		// Item 0 is Diabetes and item 7 is Cancer, giving two diseases.
		pickDiseases(root, 0, 7);
		// Back saves every edit made on this visit, including the new entries.
		activity.onBackPressed();
		Pages.idle();

		assertEquals("Sam Patient", rowName(activity, 0));
		root = openRow(activity, 0);
		assertEquals("555-0300", text(root, R.id.emergency_phone));
		assertEquals("Blue Shield", text(root, R.id.insurance_name));
		assertTrue(text(root, R.id.date_of_birth).startsWith("1971-01-02 ("));
		View allergy = first(root, R.id.allergies);
		assertEquals("Nuts", text(allergy, R.id.name));
		View agency = first(root, R.id.healthcare);
		assertEquals("PHARMACY", text(agency, R.id.type));
		assertEquals("Corner Pharmacy", text(agency, R.id.name));
		assertEquals(2, ((ListView) root.findViewById(R.id.disease_list)).getAdapter().getCount());
		// entries already stored, edited
		type(allergy, R.id.name, "Peanuts");
		// Stored entries are edited in place; the agency's name is typed away and back, and the
		// later check expects the stored text.
		type(agency, R.id.phone, "555-0400");
		type(agency, R.id.name, "Corner Shop");
		type(agency, R.id.name, "Corner Pharmacy");
		activity.onBackPressed();
		Pages.idle();
		root = openRow(activity, 0);
		assertEquals("Peanuts", text(first(root, R.id.allergies), R.id.name));
		assertEquals("555-0400", text(first(root, R.id.healthcare), R.id.phone));
		assertEquals("Corner Pharmacy", text(first(root, R.id.healthcare), R.id.name));

		// entries already stored, removed
		click(first(root, R.id.allergies).findViewById(R.id.delete));
		// Confirming removes the allergy's view at once.
		Pages.ok();
		assertEquals(0, ((LinearLayout) root.findViewById(R.id.allergies)).getChildCount());
		pickDiseases(root, 0); // Diabetes off, Cancer stays
		// The save button stores both the removed allergy and the dropped disease.
		click(root.findViewById(R.id.save_button));
		root = openRow(activity, 0);
		assertEquals(0, ((LinearLayout) root.findViewById(R.id.allergies)).getChildCount());
		ListView diseases = (ListView) root.findViewById(R.id.disease_list);
		assertEquals(1, diseases.getAdapter().getCount());
		// Each row of the disease list is itself a TextView.
		assertEquals("Cancer", ((TextView) diseases.getAdapter().getView(0, null, diseases)).getText().toString());
	}

	/** Diseases picked one at a time, one unchecked and then picked again, all on one visit. */
	@Test
	public void diseasesFollowThePickerOnOneVisit() {
		HomeActivity activity = Pages.start();
		View root = openSample(activity);
		pickDiseases(root, 0); // Diabetes
		pickDiseases(root, 7); // Cancer; Diabetes stays checked
		click(root.findViewById(R.id.save_button));
		root = openRow(activity, 0);
		ListView diseases = (ListView) root.findViewById(R.id.disease_list);
		assertEquals(2, diseases.getAdapter().getCount());
		pickDiseases(root, 0); // Diabetes off
		// Unchecking updates the list at once, before anything is saved.
		assertEquals(1, diseases.getAdapter().getCount());
		pickDiseases(root, 0); // Diabetes on again
		assertEquals(2, diseases.getAdapter().getCount());
		click(root.findViewById(R.id.save_button));
		// After reopening, both diseases are stored, including the one unchecked and picked again.
		assertEquals(2, ((ListView) openRow(activity, 0).findViewById(R.id.disease_list)).getAdapter().getCount());
	}

	@Test
	public void cancelAndANamelessNewProfileStoreNothing() {
		HomeActivity activity = Pages.start();
		View root = openSample(activity);
		type(root, R.id.name, "Changed");
		// Cancel returns to the profiles page without storing the typed name, as the check at the
		// end shows.
		click(root.findViewById(R.id.cancel_button));
		assertTrue(Pages.current(activity) instanceof AccountFragment);

		click(Pages.current(activity).getView().findViewById(R.id.add_profile));
		// Only an allergy is added, and the new profile is left without a name.
		addAllergy(Pages.current(activity).getView(), "Dust");
		activity.onBackPressed(); // no name: not saved
		Pages.idle();

		// Still one profile, with its name unchanged: neither the cancelled edit nor the nameless
		// profile was stored.
		assertEquals(1, profileList(activity).getAdapter().getCount());
		assertEquals("Sample Patient", rowName(activity, 0));
	}
}
