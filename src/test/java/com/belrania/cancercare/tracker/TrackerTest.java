/*
 * Drives the tracker pages of HomeActivity. The tests add, edit and delete a record together with
 * its linked calendar event, and check that fields kept on a record are remembered in shared
 * preferences. They also cover the help dialog, a record handed in by a caller, and the chart
 * built from stored records. Helpers act on whatever fragment Pages.current reports. In the field
 * table each row holds a checkbox, a value text, a range text and a remove control, in that order.
 * The field list is loaded once per process, so @After resets the preferred flags.
 */
package com.belrania.cancercare.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ExpandableListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
	private HomeActivity activity;

	@After
	public void forgetPreferredFields() {
		// The field list is loaded once per process; later tests start with no preferred field.
		for (TrackerField field : TrackerFieldFactory.getList())
			field.setPreferred(false);
	}

	/** Taps a component of a section on the tracker page shown. */
	private Fragment openComponent(int section, int child) {
		// A child only has a flat list position once its group is expanded. The packed section and
		// child position is therefore turned into that flat index after expanding, and the click
		// uses it.
		View root = Pages.current(activity).getView();
		ExpandableListView list = (ExpandableListView) root.findViewById(android.R.id.list);
		list.expandGroup(section);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section, child));
		// No view is passed; the list's click handling is driven by position and id alone.
		list.performItemClick(null, flat, flat);
		Pages.idle();
		return Pages.current(activity);
	}

	private TrackerRecordFragment addRecord() {
		Pages.current(activity).getView().findViewById(R.id.add_record).performClick();
		Pages.idle();
		return (TrackerRecordFragment) Pages.current(activity);
	}

	private static TableRow row(Fragment fragment, int index) {
		// Rows are taken from field_table by index, so row 0 is the first field shown on the
		// record.
		return (TableRow) ((TableLayout) fragment.getView().findViewById(R.id.field_table)).getChildAt(index);
	}

	private static void type(Fragment fragment, int row, String text) {
		((TextView) row(fragment, row).getChildAt(1)).setText(text);
	}

	private static int rows(Fragment fragment) {
		return ((TableLayout) fragment.getView().findViewById(R.id.field_table)).getChildCount();
	}

	private void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		Pages.idle();
	}

	private TrackerRecordFragment openFirstRecord() {
		((ListView) Pages.current(activity).getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Pages.idle();
		return (TrackerRecordFragment) Pages.current(activity);
	}

	private List<TrackerRecord> shownRecords() {
		ListAdapter adapter = ((ListView) Pages.current(activity).getView().findViewById(android.R.id.list)).getAdapter();
		List<TrackerRecord> records = new ArrayList<TrackerRecord>();
		for (int i = 0; i < adapter.getCount(); i++)
			records.add((TrackerRecord) adapter.getItem(i));
		return records;
	}

	@Test
	public void recordWithTwoValuesIsAddedChangedAndDeletedWithItsEvent() {
		activity = Pages.start();
		Pages.open(activity, Pages.TRACKER);
		// The section's ordinal serves as its group position in the expandable list.
		TrackerRecordListFragment listFragment = (TrackerRecordListFragment) openComponent(TrackerSection.VITAL_SIGNS.ordinal(), 1);
		assertEquals("Blood pressure", listFragment.getComponent().getName());
		assertTrue(shownRecords().isEmpty());
		shadowOf(activity).clickMenuItem(R.id.menu_chart);
		// Asking for a chart with no records shows a toast instead of opening the chart.
		assertEquals("No records to show. Add new records first.", ShadowToast.getTextOfLatestToast());

		// Both basic fields (systolic and diastolic) are offered on a new record.
		TrackerRecordFragment editor = addRecord();
		assertEquals(2, rows(editor));
		((TextView) editor.getView().findViewById(R.id.note)).setText("am");
		type(editor, 0, "130");
		type(editor, 1, "85");
		click(editor, R.id.save_button);
		// A new record takes the current date, so the expected toast formats the current time with
		// the record's own formatter.
		assertEquals("Record added: " + TrackerRecord.format(System.currentTimeMillis()) + ".",
				ShadowToast.getTextOfLatestToast());

		List<TrackerRecord> records = shownRecords();
		assertEquals(1, records.size());
		TrackerRecord record = records.get(0);
		// The detail is the note followed by each point as name:value in brackets. The event
		// subject puts that detail in parentheses after the component name.
		assertEquals("am [Systolic:130, Diastolic:85]", record.getDetail());
		assertEquals(2, record.getPoints().size());
		// A nonzero event id shows that saving also created the linked calendar event, which is
		// read back through Pages.event.
		assertTrue(record.getEventId() != 0);
		CalendarEvent event = Pages.event(activity, record.getEventId());
		assertEquals(CalendarEvent.Type.TRACKER, event.getType());
		assertEquals("Blood pressure(am [Systolic:130, Diastolic:85])", event.getSubject());

		// Change a value of the stored record.
		editor = openFirstRecord();
		assertEquals(View.GONE, editor.getView().findViewById(R.id.footer).getVisibility());
		// Values out of their range show red.
		assertEquals(Color.RED, ((TextView) row(editor, 0).getChildAt(1)).getCurrentTextColor());
		assertEquals("90-120", ((TextView) row(editor, 0).getChildAt(2)).getText().toString());
		type(editor, 0, "125");
		// A note typed over and back to its first text keeps that text.
		((TextView) editor.getView().findViewById(R.id.note)).setText("pm");
		((TextView) editor.getView().findViewById(R.id.note)).setText("am");
		// A new date moves the linked event too.
		click(editor, R.id.change_date);
		((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).updateDate(2024, 0, 15);
		Pages.ok();
		click(editor, R.id.save_button);
		assertEquals("Record updated: 2024-01-15.", ShadowToast.getTextOfLatestToast());
		record = shownRecords().get(0);
		assertEquals("am [Systolic:125, Diastolic:85]", record.getDetail());
		// The event's date must equal the record's new timestamp, which shows that the date change
		// moved the linked event too.
		assertEquals(record.getTimestamp(), Pages.event(activity, record.getEventId()).getDate());

		// Delete it after confirming: record, points and event go.
		openFirstRecord();
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.ok();
		assertEquals("Record deleted: " + record.getDate() + ".", ShadowToast.getTextOfLatestToast());
		assertTrue(shownRecords().isEmpty());
		// A new record object with the deleted id is loaded, which proves its points are gone from
		// the provider and not just from the list.
		TrackerRecord gone = new TrackerRecord(record.getId(), Pages.profile(activity), activity.getContentResolver());
		gone.load();
		assertTrue(gone.getPoints().isEmpty());
		// Pages.event returns null here, which shows that the linked event was deleted along with
		// the record.
		assertNull(Pages.event(activity, record.getEventId()));
	}

	@Test
	public void keptFieldsArePreferredOnTheNextRecordAndHelpShowsTheComponent() {
		activity = Pages.start();
		Pages.open(activity, Pages.TRACKER);
		// Component 0 of the diagnosis section is Biopsy, as the help title later confirms.
		openComponent(TrackerSection.DIAGNOSIS.ordinal(), 0);
		TrackerRecordFragment editor = addRecord();
		assertEquals(1, rows(editor)); // the basic field, tumor size

		// The picker offers only the field not shown yet; it comes checked.
		editor.getView().findViewById(R.id.add).performClick();
		Pages.idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Tumor size is already shown, so the picker lists only the one field left.
		assertEquals(1, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(0);
		Pages.ok();
		assertEquals(2, rows(editor));
		assertTrue(((CheckBox) row(editor, 1).getChildAt(0)).isChecked());
		// Toggled before saving, the new point is still stored.
		((CheckBox) row(editor, 1).getChildAt(0)).toggle();
		((CheckBox) row(editor, 1).getChildAt(0)).toggle();
		row(editor, 0).getChildAt(3).performClick(); // removes tumor size
		click(editor, R.id.save_button);

		SharedPreferences prefs = activity.getSharedPreferences("com.belrania.cancercare", Context.MODE_PRIVATE);
		// The key 1.2 is stored true for the kept field. The key 1.1 is read with a default of
		// true, so getting false proves it was stored false for the removed field, not just
		// absent.
		assertTrue(prefs.getBoolean("1.2", false));
		assertFalse(prefs.getBoolean("1.1", true));
		// With no note the detail starts with the space before the bracket, and the checked field
		// appears by name alone.
		assertEquals(" [Positive margins]", shownRecords().get(0).getDetail());

		editor = addRecord();
		// The next new record opens with only the preferred field, not the basic tumor size.
		assertEquals(1, rows(editor));
		assertEquals("Positive margins", ((CheckBox) row(editor, 0).getChildAt(0)).getText().toString());
		click(editor, R.id.cancel_button);
		// Cancel saves nothing, so the list still shows the single record.
		assertEquals(1, shownRecords().size());

		// Help on the stored record: description and the source's page.
		openFirstRecord();
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		Pages.idle();
		// The help shown when the device turns is made again for the same component.
		activity = Pages.rotate();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Biopsy", shadowOf(help).getTitle().toString());
		TextView description = (TextView) help.findViewById(R.id.description);
		assertTrue(description.getText().toString().startsWith("The removal of cells"));
		Button readMore = (Button) help.findViewById(R.id.read_more);
		assertEquals("Read more [NCI]", readMore.getText().toString());
		readMore.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/def/biopsy"));
	}

	@Test
	public void givenARecordTheListAssignsThePickedComponentAndSaveReturnsToTheCaller() {
		activity = Pages.start();
		// This is the fragment shown before the list is pushed; saving from the editor must bring
		// it back.
		Fragment caller = Pages.current(activity);
		// As a calendar event hands over its new tracker record.
		TrackerRecord record = new TrackerRecord(0, Pages.profile(activity), activity.getContentResolver());
		// Event id 42 has no record yet. After saving, the record is looked up by profile and this
		// id.
		record.setEventId(42);
		record.setLinkToEvent(true);
		TrackerListFragment list = TrackerListFragment.newInstance(record);
		// An anonymous class can only capture effectively final locals, so a one-element array
		// carries the flag out of the listener.
		final boolean[] saved = { false };
		list.setChangeListener(new TrackerListFragment.ItemChangeListener() {
			public void added() {
			}

			public void changed() {
			}

			public void deleted() {
			}

			public void saved() {
				saved[0] = true;
			}
		});
		activity.replaceFragment(list, "fragment-" + TrackerListFragment.class.getName());
		Pages.idle();
		openComponent(TrackerSection.VITAL_SIGNS.ordinal(), 0);
		TrackerRecordFragment editor = (TrackerRecordFragment) Pages.current(activity);
		assertEquals("Weight", editor.getComponent().getName());
		// A record handed in by a caller offers no date change.
		assertEquals(View.GONE, editor.getView().findViewById(R.id.change_date).getVisibility());
		type(editor, 0, "70.5");
		click(editor, R.id.save_button);

		assertTrue(saved[0]);
		assertSame(caller, Pages.current(activity));
		// Loading by event id 42 shows that the component picked in the list was set on the
		// handed-in record before it was stored.
		TrackerRecord stored = TrackerRecordCollection.load(Pages.profile(activity), 42, activity.getContentResolver());
		assertEquals("Weight", stored.getComponent().getName());
		assertEquals(" [Body weight:70.5]", stored.getDetail());
	}

	/**
	 * The tolerance is zero because every expected value is a whole number, and millisecond dates
	 * of this size are held exactly as doubles.
	 */
	private static void assertSeries(XYSeries series, String title, long[] x, double... y) {
		assertEquals(title, series.getTitle());
		assertEquals(x.length, series.getItemCount());
		for (int i = 0; i < x.length; i++) {
			assertEquals(x[i], series.getX(i), 0);
			assertEquals(y[i], series.getY(i), 0);
		}
	}

	@Test
	public void chartHoldsTheFieldsValuesInDateOrderAndSwitchesToThePickedField() throws Exception {
		activity = Pages.start();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long jan = day.parse("2024-01-05").getTime(), feb = day.parse("2024-02-20").getTime(),
				mar = day.parse("2024-03-10").getTime();
		// Records are saved out of date order, March first, so the chart must sort them into
		// January, February, March.
		long[] when = { mar, jan, feb };
		// February's 0 is never stored, because the loop below skips its diastolic point.
		double[][] values = { { 140, 90 }, { 120, 70 }, { 130, 0 } };
		for (int i = 0; i < 3; i++) {
			TrackerRecord record = new TrackerRecord(0, Pages.profile(activity), activity.getContentResolver());
			record.setComponent(TrackerComponentFactory.findByName("Blood pressure"));
			record.setDate(when[i]);
			record.addNewPoint(TrackerFieldFactory.findByName("Systolic")).setValue(values[i][0]);
			if (when[i] != feb) // February has no diastolic value
				record.addNewPoint(TrackerFieldFactory.findByName("Diastolic")).setValue(values[i][1]);
			record.save();
		}
		ExpandableListAdapter sections = ((ExpandableListView) Pages.open(activity, Pages.TRACKER).getView()
				.findViewById(android.R.id.list)).getExpandableListAdapter();
		// Group 3 is the vital signs section and child 1 is Blood pressure; each shows 3 for the
		// three saved records.
		assertEquals("Vital signs (3)", sections.getGroup(3));
		assertEquals("Blood pressure (3)", sections.getChild(3, 1));
		openComponent(TrackerSection.VITAL_SIGNS.ordinal(), 1);
		shadowOf(activity).clickMenuItem(R.id.menu_chart);

		// The records travel in the intent as the platform sends them: parcelled.
		Intent intent = Pages.parcelled(shadowOf(activity).getNextStartedActivity());
		// The test's class loader lets the unparcelled extras be rebuilt as TrackerRecord objects.
		intent.setExtrasClassLoader(getClass().getClassLoader());
		TrackerRecordChartBuilder chart = Robolectric.buildActivity(TrackerRecordChartBuilder.class, intent).setup().get();
		XYMultipleSeriesDataset data = ((GraphicalView) ((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0)).getDataset();
		long[] days = { jan, feb, mar };
		assertEquals(3, data.getSeriesCount());
		assertSeries(data.getSeriesAt(0), "Systolic", days, 120, 130, 140);
		// Beside the values the chart draws flat low and high series at the field's range, 90 and
		// 120 for systolic, with one point per record date.
		assertSeries(data.getSeriesAt(1), "Low(90)", days, 90, 90, 90);
		assertSeries(data.getSeriesAt(2), "High(120)", days, 120, 120, 120);

		chart.findViewById(R.id.component_button).performClick();
		Pages.idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker offers the component's two fields, with the first, Systolic, checked.
		assertEquals(2, picker.getListView().getCount());
		assertEquals(0, picker.getListView().getCheckedItemPosition());
		shadowOf(picker).clickOnItem(1);
		Pages.idle();
		// Picking refills the same dataset object, so the reference taken earlier sees the new
		// series.
		assertEquals(3, data.getSeriesCount());
		// February has no diastolic point, so only January and March remain, 70 then 90, with
		// range lines at 60 and 80.
		days = new long[] { jan, mar };
		assertSeries(data.getSeriesAt(0), "Diastolic", days, 70, 90);
		assertSeries(data.getSeriesAt(1), "Low(60)", days, 60, 60);
		assertSeries(data.getSeriesAt(2), "High(80)", days, 80, 80);

		chart.findViewById(R.id.cancel_button).performClick();
		assertTrue(chart.isFinishing());
	}
}
