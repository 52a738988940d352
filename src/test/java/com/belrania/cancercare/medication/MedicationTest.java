/*
 * Robolectric tests of the medication pages in HomeActivity. Each test opens the medication list,
 * adds a record or opens a stored one, types into fields and presses buttons or back. It then
 * checks the toast, the list rows, the stored Medication and the CalendarEvent found through the
 * medication's event id. Every helper reads the current page through the shared activity field,
 * and add() is the only method that sets it, so each test calls add() first. The list starts with
 * two stored records, one named Ondansetron.
 */
package com.belrania.cancercare.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.Medication;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

	/**
	 * Set only by add(). Every helper finds the current page through it, so it is null until add()
	 * runs.
	 */
	private HomeActivity activity;

	private ListView list() {
		// The cast holds only while the list page is shown; calling this while a detail page is
		// open throws ClassCastException.
		return ((MedicationListFragment) Pages.current(activity)).getListView();
	}

	/** The row of the list that shows the medication, or -1. */
	private int row(String name) {
		// Linear scan by name. The first match wins, so duplicates give the lowest row, and a null
		// name throws before any comparison.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (name.equals(((Medication) list().getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	private Medication open(String name) {
		int row = row(name);
		// A row view built from the adapter stands in for the clicked view, and the row index is
		// passed as both position and id.
		list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
		Pages.idle();
		// The cast assumes the click replaced the list with the detail page of that record.
		return ((MedicationFragment) Pages.current(activity)).getMedication();
	}

	private void add() {
		// Starts a new activity and moves to the medication list before the add menu item is
		// clicked, so the detail page opens for a new record.
		activity = Pages.start();
		Pages.open(activity, Pages.MEDICATION);
		shadowOf(activity).clickMenuItem(R.id.menu_add);
		Pages.idle();
	}

	private View field(int id) {
		return Pages.current(activity).getView().findViewById(id);
	}

	private void click(int id) {
		field(id).performClick();
		Pages.idle();
	}

	private CalendarEvent event(Medication medication) {
		// Looks the event up by the id stored on the medication. It gives null once the event is
		// gone, as the delete check relies on.
		return Pages.event(activity, medication.getEventId());
	}

	@Test
	public void addChangeFinishAndDelete() {
		add();
		// Parallel arrays: fields[i] receives values[i], so both must keep the same length and
		// order.
		int[] fields = { R.id.name, R.id.unit, R.id.dosage, R.id.reason, R.id.doctor, R.id.pharmacy };
		String[] values = { "Aspirin", "mg", "100", "Pain", "Dr. Lee", "Main St Pharmacy" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) field(fields[i])).setText(values[i]);
		}
		click(R.id.save_button);
		assertEquals("Medication record added: Aspirin.", ShadowToast.getTextOfLatestToast());
		// Two stored records plus the one just added make 3.
		assertEquals(3, list().getAdapter().getCount());
		Medication medication = (Medication) list().getAdapter().getItem(row("Aspirin"));
		// All fields are joined into one string so one assertion checks them together; false means
		// not yet finished.
		assertEquals("mg 100 Pain Dr. Lee Main St Pharmacy false", medication.getUnit() + " " + medication.getDosage()
				+ " " + medication.getReason() + " " + medication.getDoctor() + " " + medication.getPharmacy() + " "
				+ medication.isFinished());
		View row = list().getAdapter().getView(row("Aspirin"), null, list());
		assertEquals("Aspirin mg", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// The finished marker is visible while the record is unfinished and goes GONE once it is
		// marked finished, as checked after the edit below.
		assertEquals(View.VISIBLE, row.findViewById(R.id.finished).getVisibility());
		CalendarEvent event = event(medication);
		assertEquals(CalendarEvent.Type.MEDICATION, event.getType());
		assertEquals("Aspirin", event.getSubject());

		// A new date and the finished mark; the event follows the date, the time of day stays.
		long added = open("Aspirin").getTimestamp();
		click(R.id.change_date);
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).updateDate(2021, 5, 15);
		Pages.ok();
		((CheckBox) field(R.id.finished)).setChecked(true);
		// Checking the box hides the image on the detail page at once, before any save.
		assertEquals(View.GONE, field(R.id.finished_image).getVisibility());
		((EditText) field(R.id.name)).setText("Asp");
		((EditText) field(R.id.name)).setText("Aspirin"); // typed back to the stored name
		// The name was typed away and back to the stored text, so the toast must still report an
		// update of "Aspirin".
		click(R.id.save_button);
		assertEquals("Medication record updated: Aspirin.", ShadowToast.getTextOfLatestToast());
		medication = (Medication) list().getAdapter().getItem(row("Aspirin"));
		assertEquals("2021-06-15 true", medication.getDate() + " " + medication.isFinished());
		// Formats only the time of day, to the millisecond. Equal results show that changing the
		// date kept the original time of the timestamp.
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss.SSS");
		assertEquals(clock.format(added), clock.format(medication.getTimestamp()));
		assertEquals(View.GONE, list().getAdapter().getView(row("Aspirin"), null, list()).findViewById(R.id.finished)
				.getVisibility());
		// The event's date follows the medication's new timestamp exactly.
		assertEquals(medication.getTimestamp(), event(medication).getDate());

		// Delete after confirmation: the medication and its event go.
		open("Aspirin");
		// The delete menu item asks for confirmation first, and Pages.ok() accepts it.
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.ok();
		assertEquals("Medication record deleted: Aspirin. Its calendar event, if any, was removed too.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(-1, row("Aspirin"));
		assertNull(event(medication));
	}

	@Test
	public void emptyNameIsRefusedAndCancelKeepsTheStoredRecord() {
		add();
		((EditText) field(R.id.reason)).setText("Pain");
		// Only the reason is filled, so the save is refused and the detail page stays open.
		click(R.id.save_button);
		assertEquals("Please enter the name of the medication.", ShadowToast.getTextOfLatestToast());
		assertTrue(Pages.current(activity) instanceof MedicationFragment);
		// Cancel drops the new record.
		click(R.id.cancel_button);
		// Back to the two stored records: cancelling a new record stores nothing.
		assertEquals(2, list().getAdapter().getCount());

		// Cancel on a stored one discards the edit.
		open("Ondansetron");
		((EditText) field(R.id.name)).setText("Zofran");
		// The rename is discarded: "Zofran" has no row and "Ondansetron" keeps its row.
		click(R.id.cancel_button);
		assertEquals(-1, row("Zofran"));
		assertTrue(row("Ondansetron") >= 0);
	}

	@Test
	public void backSavesPendingEdits() {
		add();
		((EditText) field(R.id.name)).setText("Ibuprofen");
		// Back is pressed instead of save, and the tests expect leaving the page to store the
		// typed name.
		activity.onBackPressed();
		Pages.idle();
		// Leaving a new record saves it and gives it its event.
		Medication medication = (Medication) list().getAdapter().getItem(row("Ibuprofen"));
		// The record saved by leaving also got a calendar event with its name as subject.
		assertEquals("Ibuprofen", event(medication).getSubject());

		open("Ibuprofen");
		((EditText) field(R.id.dosage)).setText("200");
		// Leaving a stored record saves the changed dosage too.
		activity.onBackPressed();
		Pages.idle();
		assertEquals("200", ((Medication) list().getAdapter().getItem(row("Ibuprofen"))).getDosage());
	}
}
