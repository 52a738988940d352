/*
 * Robolectric tests of the calendar page: the month grid, a day's event list, the event editor
 * with its types and child editors, the handoff of future events to the device calendar, and
 * picked photos. Every test starts the app through Pages and opens the calendar. The helpers then
 * find views by their position in the layout. cell finds a day in the month grid by its black
 * number, subjects reads the subjects of the listed events, and openEvent clicks a row of the
 * list. click runs Pages.idle after each press, so the next step sees the new state. Images is a
 * content provider registered under the authority test.images. It answers the photo picker's
 * result with the path of a PNG that the test writes.
 */
package com.belrania.cancercare.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.image.ImageDetailActivity;
import com.belrania.cancercare.medication.MedicationFragment;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.Medication;
import com.belrania.cancercare.tracker.TrackerListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * Holds the PNG written by the photo test. JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void monthShowsSeededEventOnItsDayAndOpensItsList() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.CALENDAR);
		// now is read once, so both month labels compare against the same instant.
		Calendar now = Calendar.getInstance();
		Calendar seeded = Calendar.getInstance(); // sample_events: today-2|1|2|Tired but no pain
		seeded.add(Calendar.DATE, -2);
		// Previous and then next must return to the current month. Each title is checked against a
		// "MMMM yyyy" label in the default locale.
		click(activity, R.id.previous_button);
		Calendar previous = (Calendar) now.clone();
		previous.add(Calendar.MONTH, -1);
		assertEquals(label(previous), title(activity));
		click(activity, R.id.next_button);
		assertEquals(label(now), title(activity));
		// When two days ago falls in the previous month, as on the 1st or 2nd of a month, the grid
		// steps back to show it.
		if (seeded.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
			click(activity, R.id.previous_button);
		}

		// Child 0 of a cell is its day number, as cell reads it. Child 1 holds one icon per event,
		// and here that is just the seeded feeling.
		ViewGroup icons = (ViewGroup) cell(activity, seeded).getChildAt(1);
		assertEquals(1, icons.getChildCount());
		assertEquals(R.drawable.feeling,
				shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.menu_help);
		Pages.idle();
		AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
		// The legend has one row per event type.
		assertEquals(CalendarEvent.Type.values().length, legend.getListView().getAdapter().getCount());
		legend.dismiss();

		// Clicking the cell replaces the month with that day's event list. next then moves the
		// list on, and the seeded subject drops out.
		cell(activity, seeded).performClick();
		Pages.idle();
		assertTrue(Pages.current(activity) instanceof CalendarEventListFragment);
		assertTrue(subjects(activity).contains("Tired but no pain"));
		click(activity, R.id.next_button);
		assertFalse(subjects(activity).contains("Tired but no pain"));
	}

	@Test
	public void addEditCancelAndDeleteAnEvent() {
		HomeActivity activity = openToday();
		// The list is stepped back from today. The checks below show that it holds only what this
		// test saves.
		click(activity, R.id.previous_button);
		click(activity, R.id.add_event);
		Spinner spinner = (Spinner) activity.findViewById(R.id.event_spinner);
		// Idling lets the spinner's selection callback run, which swaps in the note's sample
		// subject.
		spinner.setSelection(CalendarEvent.Type.NOTE.getIndex());
		Pages.idle();
		assertEquals("e.g. Started reading Kitchen Confidential", text(activity, R.id.sample_subject));
		type(activity, "Bought a notebook");
		click(activity, R.id.save_button);
		assertEquals("Record added: Note.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Bought a notebook]", subjects(activity).toString());

		// Position 0 is the only row, which is the note just saved.
		openEvent(activity, 0);
		assertEquals("Bought a notebook", text(activity, R.id.subject));
		// Typed away and back: the subject shown is the one saved.
		type(activity, "Bought a");
		type(activity, "Bought a notebook");
		click(activity, R.id.save_button);
		assertEquals("[Bought a notebook]", subjects(activity).toString());

		openEvent(activity, 0);
		type(activity, "Bought two notebooks");
		click(activity, R.id.save_button);
		assertEquals("Record updated: Note.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Bought two notebooks]", subjects(activity).toString());

		openEvent(activity, 0);
		type(activity, "Lost them");
		// Cancel drops the typed text and keeps the stored subject.
		click(activity, R.id.cancel_button);
		assertEquals("[Bought two notebooks]", subjects(activity).toString());

		openEvent(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Pages.idle();
		assertEquals("Are you sure you want to delete this?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Confirming the delete leaves the list empty.
		Pages.ok();
		assertEquals("[]", subjects(activity).toString());
	}

	@Test
	public void futureEventOffersTheDeviceCalendar() {
		HomeActivity activity = openToday();
		// Moving to a later day makes the new event lie in the future. That is what raises the
		// "Future event" dialog on save.
		click(activity, R.id.next_button);
		click(activity, R.id.add_event);
		type(activity, "Check-up");
		click(activity, R.id.save_button);
		assertEquals("Future event", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Pages.ok();

		// Accepting the dialog starts an ACTION_EDIT intent for a calendar event. It carries the
		// subject as its title and the saved event's date as its begin time.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals("Check-up", intent.getStringExtra(CalendarContract.Events.TITLE));
		CalendarEvent saved = (CalendarEvent) list(activity).getAdapter().getItem(0);
		assertEquals(saved.getDate(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertTrue(saved.getDate() > System.currentTimeMillis());
	}

	/** No subject typed: the spinner's first report sets Feeling and the event saves without one. An
	 * equal retyped subject is no change, so the footer stays hidden. */
	@Test
	public void emptySubjectSavesAndRetypedSubjectIsNoChange() {
		HomeActivity activity = openToday();
		click(activity, R.id.add_event);
		assertEquals("e.g. Tired but no pain", text(activity, R.id.sample_subject));
		click(activity, R.id.save_button);
		assertEquals("Record added: Feeling.", ShadowToast.getTextOfLatestToast());
		List<String> subjects = subjects(activity);
		// An event saved with nothing typed is listed with a null subject.
		assertTrue(subjects.contains(null));

		// Opens the seeded event of today. The footer stays hidden both for the untouched event
		// and when the same subject is typed again, and shows only once the text really differs.
		openEvent(activity, subjects.indexOf("Walk at the park"));
		assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
		type(activity, "Walk at the park");
		assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
		type(activity, "Walk at the lake");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void childTypesOpenTheirEditorAndSaveTheDerivedSubject() {
		HomeActivity activity = openToday();
		click(activity, R.id.add_event);
		((Spinner) activity.findViewById(R.id.event_spinner)).setSelection(CalendarEvent.Type.MEDICATION.getIndex());
		Pages.idle();
		// A new time after the type was picked: the medication, stored with the event, follows it.
		click(activity, R.id.change_date);
		TimePicker picker = (TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Adding one hour modulo 24 always changes the time: for example, 23 wraps to 0 rather
		// than 24.
		picker.setHour((picker.getHour() + 1) % 24);
		Pages.ok();
		// For a child type, the subject field is locked, the photo section is hidden and the
		// detail button names the child editor.
		assertFalse(activity.findViewById(R.id.subject).isEnabled());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.photo_section).getVisibility());
		assertEquals("Medication details", text(activity, R.id.detail));
		// The detail button opens the medication editor. Saving it returns to the event editor,
		// with the medication's name as the subject.
		click(activity, R.id.detail);
		assertTrue(Pages.current(activity) instanceof MedicationFragment);
		((TextView) activity.findViewById(R.id.name)).setText("Aspirin");
		click(activity, R.id.save_button);
		assertTrue(Pages.current(activity) instanceof CalendarEventFragment);
		assertEquals("Aspirin", text(activity, R.id.subject));
		// Back leaves the editor and saves the event.
		activity.onBackPressed();
		Pages.idle();
		assertTrue(subjects(activity).contains("Aspirin"));
		CalendarEvent saved = (CalendarEvent) list(activity).getAdapter().getItem(subjects(activity).indexOf("Aspirin"));
		// The medication stored with the event carries the event's date, so the changed time
		// reached it.
		assertEquals(saved.getDate(), ((Medication) Pages.event(activity, saved.getId()).getChild()).getTimestamp());

		click(activity, R.id.add_event);
		((Spinner) activity.findViewById(R.id.event_spinner)).setSelection(CalendarEvent.Type.TRACKER.getIndex());
		Pages.idle();
		click(activity, R.id.detail);
		assertTrue(Pages.current(activity) instanceof TrackerListFragment);
	}

	/** A stored medication event switched to Note gets the photo section, and survives a pause. */
	@Test
	public void childlessTypeAfterAChildTypeGetsThePhotoSection() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.CALENDAR);
		Calendar seeded = Calendar.getInstance(); // sample_events: today-10|1|6|Dexamethasone
		seeded.add(Calendar.DATE, -10);
		// Steps back a month when ten days ago lies in the previous month.
		if (seeded.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			click(activity, R.id.previous_button);
		}
		cell(activity, seeded).performClick();
		Pages.idle();
		// The seeded Dexamethasone event has a child type, so its photo section starts hidden.
		openEvent(activity, subjects(activity).indexOf("Dexamethasone"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.photo_section).getVisibility());
		((Spinner) activity.findViewById(R.id.event_spinner)).setSelection(CalendarEvent.Type.NOTE.getIndex());
		Pages.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_section).getVisibility());
		// Calling onPause and onResume directly leaves the editor in place. The add button must
		// still start the image picker afterwards.
		ReflectionHelpers.callInstanceMethod(activity, "onPause"); // the screen goes off and on
		ReflectionHelpers.callInstanceMethod(activity, "onResume");
		Pages.idle();
		click(activity, R.id.add);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	/** Weeks start on Monday in the UK, so a month whose 1st is a Sunday shows it last in its first row. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void mondayFirstWeekShowsTheFirstOfAMonthStartingOnSunday() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.CALENDAR);
		Calendar first = Calendar.getInstance();
		// Day 1 stays day 1 as months are added.
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The loop advances the Calendar and the shown month together, so both name the same month
		// when it stops on one whose 1st is a Sunday.
		while (first.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			first.add(Calendar.MONTH, 1);
			click(activity, R.id.next_button);
		}
		ViewGroup cell = cell(activity, first);
		// Index 6 is the last of seven columns, because the en-rGB week starts on Monday.
		assertEquals(6, ((ViewGroup) cell.getParent()).indexOfChild(cell));
	}

	@Test
	public void pickedPhotoShowsAsThumbnailAndOpensTheDetailViewer() throws Exception {
		File png = folder.newFile("photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 40 by 30 PNG on disk gives the picker's result a real file to load.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// path is set before the provider is registered, because query reads it at call time.
		Images.path = png.getPath();
		Robolectric.setupContentProvider(Images.class, "test.images");
		HomeActivity activity = openToday();
		click(activity, R.id.add_event);
		click(activity, R.id.add);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://test.images/1");
		// Returns the picker's result as content URI 1, whose _data row in Images points at the
		// PNG.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
		Pages.idle();

		GridView grid = (GridView) activity.findViewById(R.id.photos);
		assertEquals(1, grid.getChildCount());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
		// The thumbnail keeps the PNG's 40-pixel width.
		assertEquals(40, thumb.getWidth());
		// Clicking the thumbnail starts the image detail activity, and the viewer is then built
		// from that same intent.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());

		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
		// The first child of the content view is the pager, and its first page must hold a decoded
		// bitmap.
		ViewGroup pager = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());

		// A picked photo that the gallery no longer has still takes its place in the grid.
		click(activity, R.id.add);
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// URI 2 gets an empty cursor from Images, yet the grid still grows to two items.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.images/2")));
		Pages.idle();
		assertEquals(2, grid.getChildCount());
	}

	/** The gallery as the picker's result points to it: content URI 1, whose _data is the file. */
	public static class Images extends ContentProvider {
		/**
		 * Set by the photo test and read on each query.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor always has the _data column. Only a URI ending in "1" gets a row with the
			// file's path, and any other id yields no rows.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			if (uri.getLastPathSegment().equals("1")) cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Leaves today's event list on screen, reached by clicking today's cell in the month grid.
	 */
	private static HomeActivity openToday() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.CALENDAR);
		cell(activity, Calendar.getInstance()).performClick();
		Pages.idle();
		return activity;
	}

	/** The cell of a day of the shown month (days of the neighbouring months are grey). */
	private static ViewGroup cell(HomeActivity activity, Calendar day) {
		ViewGroup month = (ViewGroup) activity.findViewById(R.id.month_view);
		// Scanning starts at child 2, past the month title that title() reads at child 0 and the
		// child after it. A cell matches only if its number is black, so a grey day of a
		// neighbouring month with the same number is skipped. For example, a grey 30 from the
		// month before is skipped.
		for (int r = 2; r < month.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) month.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				ViewGroup cell = (ViewGroup) row.getChildAt(c);
				TextView number = (TextView) cell.getChildAt(0);
				if (number.getCurrentTextColor() == Color.BLACK
						&& number.getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
					return cell;
				}
			}
		}
		// No match fails the test and names the date that was sought.
		throw new AssertionError("no cell for " + day.getTime());
	}

	private static String title(HomeActivity activity) {
		return text(activity, R.id.month_view, 0);
	}

	private static String text(HomeActivity activity, int id, int child) {
		return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(child)).getText().toString();
	}

	private static String label(Calendar month) {
		// This uses the default locale, so under en-rGB it formats month names the British way.
		return new SimpleDateFormat("MMMM yyyy").format(month.getTime());
	}

	private static String text(HomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(HomeActivity activity, String subject) {
		((TextView) activity.findViewById(R.id.subject)).setText(subject);
	}

	private static void click(HomeActivity activity, int id) {
		activity.findViewById(id).performClick();
		Pages.idle();
	}

	private static ListView list(HomeActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * getSubject may be null, as for an event saved with no subject typed.
	 */
	private static List<String> subjects(HomeActivity activity) {
		List<String> subjects = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			subjects.add(((CalendarEvent) list.getAdapter().getItem(i)).getSubject());
		}
		return subjects;
	}

	private static void openEvent(HomeActivity activity, int position) {
		ListView list = list(activity);
		// The row view is built fresh for the click, and its id is taken to be the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Pages.idle();
	}
}
