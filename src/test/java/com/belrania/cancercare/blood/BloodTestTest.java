package com.belrania.cancercare.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.BloodCount;
import com.belrania.cancercare.model.BloodTest;
import com.belrania.cancercare.model.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BloodTestTest {

	private HomeActivity activity;

	private ListView list() {
		return ((BloodTestListFragment) Pages.current(activity)).getListView();
	}

	private void add() {
		activity = Pages.start();
		Pages.open(activity, Pages.BLOOD);
		assertEquals(1 + 3, list().getAdapter().getCount());
		shadowOf(activity).clickMenuItem(R.id.menu_add);
		Pages.idle();
	}

	/** The list row (the header is row 0) of the test at that location, or -1. */
	private int row(String location) {
		for (int i = 1; i < list().getAdapter().getCount(); i++) {
			if (location.equals(((BloodTest) list().getAdapter().getItem(i)).getLocation())) {
				return i;
			}
		}
		return -1;
	}

	private BloodTest find(String location) {
		return (BloodTest) list().getAdapter().getItem(row(location));
	}

	private void open(String location) {
		int row = row(location);
		list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
		Pages.idle();
	}

	/** The texts of a list row's component columns. */
	private String columns(int row) {
		return columns(row, null);
	}

	/** The same, drawn into the view of another row as the list recycles it. */
	private String columns(int row, View recycled) {
		ViewGroup record = (ViewGroup) list().getAdapter().getView(row, recycled, list()).findViewById(R.id.record);
		String text = "";
		for (int i = 0; i < record.getChildCount(); i++) {
			if (record.getChildAt(i) instanceof TextView && record.getChildAt(i).getId() != R.id.date) {
				text += ((TextView) record.getChildAt(i)).getText() + " ";
			}
		}
		return text;
	}

	private TableLayout table() {
		return (TableLayout) Pages.current(activity).getView().findViewById(R.id.component_table);
	}

	private void click(int id) {
		Pages.current(activity).getView().findViewById(id).performClick();
		Pages.idle();
	}

	/** The value field of the component's row in the record table. */
	private EditText edit(String component) {
		for (int i = 0; i < table().getChildCount(); i++) {
			TableRow row = (TableRow) table().getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().startsWith(component + "(")) {
				return (EditText) row.getChildAt(1);
			}
		}
		throw new AssertionError("no row for " + component);
	}

	/** Types into the location or, given a component, into its row of the record table. */
	private void type(String component, String value) {
		if (component == null) {
			((EditText) Pages.current(activity).getView().findViewById(R.id.location)).setText(value);
		} else {
			edit(component).setText(value);
		}
	}

	private String counts(BloodTest test) {
		String text = "";
		for (BloodCount count : test.getBloodCounts()) {
			text += count.getComponent().getName() + "=" + count.getValue() + " ";
		}
		return text;
	}

	private CalendarEvent event(BloodTest test) {
		return Pages.event(activity, test.getEventId());
	}

	@Test
	public void addChangeAndDeleteATest() {
		add();
		type(null, "Lab X");
		type("PLT", "210");
		// The picker offers the components the test lacks (RBC, HCT, LYMPH, MONO) and adds MONO.
		click(R.id.add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Pages.ok();
		type("MONO", "0.6");
		click(R.id.save_button);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record added: "));

		BloodTest test = find("Lab X");
		assertEquals("WBC=0.0 HGB=0.0 PLT=210.0 NEUT=0.0 MONO=0.6 ", counts(test));
		assertEquals("WBC HGB PLT ", columns(0));
		assertEquals("0 0 210 ", columns(row("Lab X")));
		CalendarEvent event = event(test);
		assertEquals(CalendarEvent.Type.BLOOD_TEST, event.getType());
		assertEquals("WBC:0, HGB:0, PLT:210, NEUT:0, MONO:0.6", event.getSubject());
		assertEquals(test.getTimestamp(), event.getDate());

		// A new date moves the linked event.
		open("Lab X");
		click(R.id.change_date);
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).updateDate(2020, 1, 29);
		Pages.ok();
		click(R.id.save_button);
		assertEquals("Record updated: 2020-02-29.", ShadowToast.getTextOfLatestToast());
		test = find("Lab X");
		assertEquals("2020-02-29", test.getDate());
		assertEquals(test.getTimestamp(), event(test).getDate());

		// Delete, confirmed, removes the test and its event.
		open("Lab X");
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.ok();
		assertEquals("Record deleted: 2020-02-29.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, row("Lab X"));
		assertNull(event(test));
	}

	@Test
	public void emptyTestStartsWithTheBasicComponents() {
		add();
		// A new test starts with the components of weight 80 or more; all cleared, none is stored.
		assertEquals(4, table().getChildCount());
		while (table().getChildCount() > 0) {
			((TableRow) table().getChildAt(0)).getChildAt(3).performClick();
		}
		type(null, "Empty");
		click(R.id.save_button);
		assertEquals("", counts(find("Empty")));
		assertEquals("   ", columns(row("Empty"), list().getAdapter().getView(row("Cancer Centre"), null, list())));

		// Opened again, it gets the basic rows once more; with all eight there the picker has nothing.
		open("Empty");
		assertEquals(4, table().getChildCount());
		click(R.id.add);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 4; i++) {
			shadowOf(picker).clickOnItem(i);
		}
		Pages.ok();
		assertEquals(8, table().getChildCount());
		click(R.id.add);
		assertEquals("There is nothing new to add.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void cancelDiscardsAndBackSavesEdits() {
		add();
		type(null, "Walk-in");
		type("PLT", "50");
		// Back saves a new test and gives it its event.
		activity.onBackPressed();
		Pages.idle();
		assertEquals("WBC:0, HGB:0, PLT:50, NEUT:0", event(find("Walk-in")).getSubject());

		open("Cancer Centre");
		// HGB 119 is below its range and shows red; PLT 178 is inside its range, shown beside it.
		assertEquals(Color.RED, edit("HGB").getCurrentTextColor());
		assertTrue(edit("PLT").getCurrentTextColor() != Color.RED);
		assertEquals("150-400", ((TextView) ((TableRow) edit("PLT").getParent()).getChildAt(2)).getText().toString());
		type("PLT", "999");
		click(R.id.cancel_button);
		assertEquals("4.5 119 178 ", columns(row("Cancer Centre")));
		open("Cancer Centre");
		type("PLT", "300");
		// A location typed over and back to its first text keeps that text.
		type(null, "Cancer");
		type(null, "Cancer Centre");
		activity.onBackPressed();
		Pages.idle();
		assertEquals("4.5 119 300 ", columns(row("Cancer Centre")));
	}
}
