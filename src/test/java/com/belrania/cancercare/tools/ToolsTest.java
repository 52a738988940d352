/*
 * Exercises the Tools page. Export writes a zip of per-table JSON files to external storage and
 * offers it through a send chooser. The file browser then picks that backup, and import puts the
 * exported rows back. Other tests check that a blank import name is refused and that a bad archive
 * fails without changing data. They also check how the browser orders entries and moves between
 * folders. Each test opens the page anew and keeps its own writable DatabaseHelper handle, so it
 * can change and read tables directly beside the UI.
 */
package com.belrania.cancercare.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fileexplorer.FileArrayAdapter;
import com.belrania.cancercare.fileexplorer.FileBrowser;
import com.belrania.cancercare.provider.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private HomeActivity activity;
	private View page;
	private SQLiteDatabase db;

	@Before
	public void openTools() {
		activity = Pages.start();
		page = Pages.open(activity, Pages.TOOLS).getView();
		// This direct handle lets a test alter rows behind the page's back and read the outcome
		// without going through the model classes.
		db = new DatabaseHelper(activity).getWritableDatabase();
	}

	private AlertDialog click(int button) {
		page.findViewById(button).performClick();
		Pages.idle();
		// Returns null when no dialog has been shown, which is how anEmptyImportNameIsRefused
		// proves a refused name opens no dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private List<String> medicationNames() {
		List<String> names = new ArrayList<String>();
		// Ordering by _ID gives a stable order, so exported and reimported names compare element
		// by element.
		Cursor c = db.rawQuery("SELECT NAME FROM MEDICATION ORDER BY _ID", null);
		while (c.moveToNext()) names.add(c.getString(0));
		c.close();
		return names;
	}

	/** Opens the file browser from the Tools page, as the platform starts it. */
	private FileBrowser browse() {
		page.findViewById(R.id.file_browse_btn).performClick();
		// The browser is built from the intent the Tools page started, because Robolectric only
		// records started activities.
		return Robolectric.buildActivity(FileBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static ListView list(FileBrowser browser) {
		return (ListView) browser.findViewById(android.R.id.list);
	}

	private static List<String> names(FileBrowser browser) {
		List<String> names = new ArrayList<String>();
		FileArrayAdapter adapter = (FileArrayAdapter) list(browser).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getName());
		return names;
	}

	private static void pick(FileBrowser browser, String name) {
		ListView list = list(browser);
		// The click position is the name's index in the same adapter order that names() reads.
		int i = names(browser).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void exportSendsAndImportThroughTheBrowserPutsTheExportedRowsBack() throws Exception {
		List<String> exported = medicationNames();
		assertFalse(exported.isEmpty());
		// Events without photos are counted before export, so the count after import shows whether
		// the events come back in the same state.
		String noPhotos = "SELECT COUNT(*) FROM CALENDAR_EVENT WHERE PHOTOS IS NULL";
		long events = DatabaseUtils.longForQuery(db, noPhotos, null);
		assertTrue(events > 0);

		AlertDialog done = click(R.id.export_data_btn);
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.msg, log.msg.contains(exported.get(0)));
		String text = message(done);
		assertTrue(text, text.startsWith("Data has been exported successfully."));
		// The zip path is the rest of the dialog message after "Data file: ", whose 11 characters
		// are skipped.
		File zip = new File(text.substring(text.indexOf("Data file: ") + 11));
		assertEquals(Environment.getExternalStorageDirectory(), zip.getParentFile());
		ZipFile entries = new ZipFile(zip);
		for (String table : Arrays.asList("PROFILE", "PERSONAL", "CALENDAR_EVENT", "BLOOD_TEST", "BLOOD_COUNT",
				"MEDICATION", "TRACKER_RECORD", "FIELD_POINT", "RESOURCE", "ACCOUNT"))
			assertTrue(table, entries.getEntry(table + ".json") != null);
		entries.close();

		// Confirming the success dialog is what starts the send chooser that is checked below.
		Pages.ok();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("file://" + zip, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// A row is changed and one added after export. For the names to equal the exported list
		// again, the import must both undo the change and remove the added row.
		db.execSQL("UPDATE MEDICATION SET NAME = ?", new Object[] { "changed" });
		db.execSQL("INSERT INTO MEDICATION (NAME) VALUES (?)", new Object[] { "added" });

		File folder = new File(zip.getParentFile(), "Backups");
		folder.mkdirs();
		// Moving the zip into a subfolder makes the pick go through a folder and come back as a
		// path relative to external storage.
		assertTrue(zip.renameTo(new File(folder, zip.getName())));
		FileBrowser browser = browse();
		pick(browser, "Backups");
		pick(browser, zip.getName());
		assertTrue(browser.isFinishing());
		// The browser's result is handed to the home activity by hand, because Robolectric does
		// not deliver it.
		shadowOf(activity).receiveResult(browser.getIntent(), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		EditText field = (EditText) page.findViewById(R.id.import_filename);
		assertEquals("Backups/" + zip.getName(), field.getText().toString());

		assertEquals("Data imported successfully.", message(click(R.id.import_data_btn)));
		assertEquals(exported, medicationNames());
		assertEquals(events, DatabaseUtils.longForQuery(db, noPhotos, null));
		// A successful import also empties the file name field.
		assertEquals("", field.getText().toString());
	}

	@Test
	public void anEmptyImportNameIsRefused() {
		((EditText) page.findViewById(R.id.import_filename)).setText("  ");
		// A name of only spaces opens no dialog; a toast is the only response.
		assertNull(click(R.id.import_data_btn));
		assertEquals("Please select a valid file name", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTableWithNoRowsIsLeftAndATableWithoutNameFailsTheImport() throws Exception {
		List<String> before = medicationNames();
		File root = Environment.getExternalStorageDirectory();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "bad.zip")));
		out.putNextEntry(new ZipEntry("MEDICATION.json"));
		// An entry whose rowData array is empty must leave the MEDICATION table as it was.
		out.write("{\"tablename\":\"MEDICATION\",\"rowData\":[]}".getBytes());
		out.putNextEntry(new ZipEntry("nameless.json"));
		// This entry has no tablename, and that alone must fail the whole import, checked below by
		// the failure message and the unchanged names.
		out.write("{\"rowData\":[{\"NAME\":\"x\"}]}".getBytes());
		out.close();

		((EditText) page.findViewById(R.id.import_filename)).setText("bad.zip");
		assertEquals("Data import failed.", message(click(R.id.import_data_btn)));
		assertEquals(before, medicationNames());
		// No folder named bad may remain after the failed import.
		assertFalse(new File(root, "bad").exists());
	}

	@Test
	public void theBrowserListsFoldersFirstAndEntersFoldersAndTheParent() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "a.zip").createNewFile();
		File folder = new File(root, "Backups");
		folder.mkdirs();
		new File(folder, "b.zip").createNewFile();

		FileBrowser browser = browse();
		// The parent entry comes first, then folders, then files.
		assertEquals(Arrays.asList("..", "Backups", "a.zip"), names(browser));
		ListView list = list(browser);
		// Row 1 is the Backups folder; its detail text counts its contents, and it holds one file,
		// so it reads 1 item.
		assertEquals("1 item", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.data)).getText().toString());

		pick(browser, "Backups");
		assertEquals(Arrays.asList("..", "b.zip"), names(browser));
		pick(browser, "..");
		assertEquals(Arrays.asList("..", "Backups", "a.zip"), names(browser));
		while (names(browser).contains("..")) pick(browser, "..");
		assertEquals("Folder: ", browser.getTitle().toString());
	}
}
