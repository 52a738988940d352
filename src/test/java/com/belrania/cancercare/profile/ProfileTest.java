package com.belrania.cancercare.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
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
		view.performClick();
		Pages.idle();
	}

	private static ListView profileList(HomeActivity activity) {
		return (ListView) Pages.current(activity).getView().findViewById(R.id.profile_list);
	}

	@Test
	public void addsAProfileWithPersonalDataAndShowsItAgain() {
		HomeActivity activity = Pages.start();
		AccountFragment account = (AccountFragment) Pages.open(activity, Pages.PROFILES);
		assertEquals(1, profileList(activity).getAdapter().getCount());

		click(account.getView().findViewById(R.id.add_profile));
		PersonalFragment personal = (PersonalFragment) Pages.current(activity);
		View root = personal.getView();
		type(root, R.id.name, "Ann Other");
		type(root, R.id.home_phone, "555-0200");
		type(root, R.id.emergency_name, "Bob Other");
		type(root, R.id.policy, "P-42");
		click(root.findViewById(R.id.allergies_section).findViewById(R.id.add));
		LinearLayout allergies = (LinearLayout) root.findViewById(R.id.allergies);
		type(allergies.getChildAt(0), R.id.name, "Penicillin");
		type(allergies.getChildAt(0), R.id.allergic_reaction, "Rash");
		click(root.findViewById(R.id.healthcare_section).findViewById(R.id.add));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(0);
		Pages.idle();
		LinearLayout agencies = (LinearLayout) root.findViewById(R.id.healthcare);
		type(agencies.getChildAt(0), R.id.name, "Dr. Who");
		click(root.findViewById(R.id.treated_for_section).findViewById(R.id.add));
		AlertDialog diseases = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(diseases).clickOnItem(1);
		diseases.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		click(root.findViewById(R.id.save_button));

		assertTrue(Pages.current(activity) instanceof AccountFragment);
		assertEquals(2, profileList(activity).getAdapter().getCount());
		openRow(activity, 1);
		root = Pages.current(activity).getView();
		assertEquals("Ann Other", text(root, R.id.name));
		assertEquals("555-0200", text(root, R.id.home_phone));
		assertEquals("Bob Other", text(root, R.id.emergency_name));
		assertEquals("P-42", text(root, R.id.policy));
		allergies = (LinearLayout) root.findViewById(R.id.allergies);
		assertEquals("Penicillin", text(allergies.getChildAt(0), R.id.name));
		assertEquals("Rash", text(allergies.getChildAt(0), R.id.allergic_reaction));
		agencies = (LinearLayout) root.findViewById(R.id.healthcare);
		assertEquals("Dr. Who", text(agencies.getChildAt(0), R.id.name));
		ListView diseaseList = (ListView) root.findViewById(R.id.disease_list);
		assertEquals(1, diseaseList.getAdapter().getCount());
	}

	private static String rowName(HomeActivity activity, int position) {
		ListView list = profileList(activity);
		return text(list.getAdapter().getView(position, null, list), R.id.name);
	}

	private static void openRow(HomeActivity activity, int position) {
		ListView list = profileList(activity);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Pages.idle();
	}

	private static void deleteShown(HomeActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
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
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertEquals("Profile 'Ann' set to the current profile.", ShadowToast.getTextOfLatestToast());
		ListView list = profileList(activity);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.active).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.active).getVisibility());

		BloodTestListFragment blood = (BloodTestListFragment) Pages.open(activity, Pages.BLOOD);
		assertEquals(activity.getString(R.string.blood_counts) + " - Ann", activity.getSupportActionBar().getSubtitle());
		assertEquals(1, blood.getListView().getAdapter().getCount()); // the header row only

		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 1);
		deleteShown(activity);
		assertEquals("Can't delete active profile 'Ann'!", ShadowToast.getTextOfLatestToast());
		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 0);
		deleteShown(activity);
		assertEquals("Profile 'Sample Patient' deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, profileList(activity).getAdapter().getCount());
		Cursor rows = activity.getContentResolver().query(PersonalProvider.PersonalTable.CONTENT_URI, null,
				"PROFILE_ID=?", new String[] { "1" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
		assertEquals("Ann", rowName(activity, 0));
	}

	@Test
	public void editsAnExistingProfileAndSavesOnLeaving() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 0);
		View root = Pages.current(activity).getView();
		assertEquals("Sample Patient", text(root, R.id.name));
		assertTrue(text(root, R.id.date_of_birth).startsWith("1970-05-14 ("));
		assertEquals("Blue Shield", text(root, R.id.insurance_name));
		type(root, R.id.name, "Sam Patient");
		type(root, R.id.emergency_phone, "555-0300");
		click(root.findViewById(R.id.change_date));
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) ((ViewGroup) date.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1971, 0, 2);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertTrue(text(root, R.id.date_of_birth).startsWith("1971-01-02 ("));
		click(root.findViewById(R.id.allergies_section).findViewById(R.id.add));
		type(((LinearLayout) root.findViewById(R.id.allergies)).getChildAt(0), R.id.name, "Nuts");
		click(root.findViewById(R.id.healthcare_section).findViewById(R.id.add));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Pages.idle();
		type(((LinearLayout) root.findViewById(R.id.healthcare)).getChildAt(0), R.id.name, "Corner Pharmacy");
		activity.onBackPressed();
		Pages.idle();

		assertEquals("Sam Patient", rowName(activity, 0));
		openRow(activity, 0);
		root = Pages.current(activity).getView();
		assertEquals("555-0300", text(root, R.id.emergency_phone));
		assertTrue(text(root, R.id.date_of_birth).startsWith("1971-01-02 ("));
		View allergy = ((LinearLayout) root.findViewById(R.id.allergies)).getChildAt(0);
		assertEquals("Nuts", text(allergy, R.id.name));
		View agency = ((LinearLayout) root.findViewById(R.id.healthcare)).getChildAt(0);
		assertEquals("PHARMACY", text(agency, R.id.type));
		assertEquals("Corner Pharmacy", text(agency, R.id.name));
		// entries already stored, edited
		type(allergy, R.id.name, "Peanuts");
		type(agency, R.id.phone, "555-0400");
		activity.onBackPressed();
		Pages.idle();
		openRow(activity, 0);
		root = Pages.current(activity).getView();
		assertEquals("Peanuts", text(((LinearLayout) root.findViewById(R.id.allergies)).getChildAt(0), R.id.name));
		assertEquals("555-0400", text(((LinearLayout) root.findViewById(R.id.healthcare)).getChildAt(0), R.id.phone));
	}

	@Test
	public void cancelAndANamelessNewProfileStoreNothing() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 0);
		View root = Pages.current(activity).getView();
		type(root, R.id.name, "Changed");
		click(root.findViewById(R.id.cancel_button));
		assertTrue(Pages.current(activity) instanceof AccountFragment);

		click(Pages.current(activity).getView().findViewById(R.id.add_profile));
		root = Pages.current(activity).getView();
		click(root.findViewById(R.id.allergies_section).findViewById(R.id.add));
		type(((LinearLayout) root.findViewById(R.id.allergies)).getChildAt(0), R.id.name, "Dust");
		activity.onBackPressed(); // no name: not saved
		Pages.idle();

		assertEquals(1, profileList(activity).getAdapter().getCount());
		assertEquals("Sample Patient", rowName(activity, 0));
	}

	@Test
	public void removingStoredEntriesDeletesThem() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.PROFILES);
		openRow(activity, 0);
		View root = Pages.current(activity).getView();
		click(root.findViewById(R.id.allergies_section).findViewById(R.id.add));
		type(((LinearLayout) root.findViewById(R.id.allergies)).getChildAt(0), R.id.name, "Dust");
		click(root.findViewById(R.id.treated_for_section).findViewById(R.id.add));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(0);
		shadowOf(picker).clickOnItem(7);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		click(root.findViewById(R.id.save_button));

		openRow(activity, 0);
		root = Pages.current(activity).getView();
		assertEquals(2, ((ListView) root.findViewById(R.id.disease_list)).getAdapter().getCount());
		LinearLayout allergies = (LinearLayout) root.findViewById(R.id.allergies);
		click(allergies.getChildAt(0).findViewById(R.id.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertEquals(0, allergies.getChildCount());
		click(root.findViewById(R.id.treated_for_section).findViewById(R.id.add));
		picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(0); // Diabetes off, Cancer stays
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		click(root.findViewById(R.id.save_button));

		openRow(activity, 0);
		root = Pages.current(activity).getView();
		assertEquals(0, ((LinearLayout) root.findViewById(R.id.allergies)).getChildCount());
		ListView diseases = (ListView) root.findViewById(R.id.disease_list);
		assertEquals(1, diseases.getAdapter().getCount());
		assertEquals("Cancer", ((TextView) diseases.getAdapter().getView(0, null, diseases)).getText().toString());
	}
}
