/*
 * Seeds the PERSONAL and RESOURCE tables from two comma-separated raw resources, one row per line.
 * Each loader reads its file line by line and skips lines with too few fields. Values in
 * yyyy-MM-dd form become epoch milliseconds. Any read or parse failure is rethrown as a
 * RuntimeException, which aborts the calling migration. Rows go straight into the caller's
 * database, so both tables must already exist.
 */
package com.belrania.cancercare.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belrania.cancercare.R;
import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.ResourceProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class V1DataLoader {
	private final Context context;
	private final SQLiteDatabase db;

	public V1DataLoader(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	public void load() {
		loadPersonal();
		loadResources();
	}

	private void loadPersonal() {
		// The US locale keeps parsing independent of the device locale. The formatter uses the
		// default time zone, so the stored milliseconds depend on the device's zone at migration
		// time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String line;

		try {
			final InputStream ins = context.getResources().openRawResource(R.raw.personal);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

			try {
				while ((line = reader.readLine()) != null) {

					// TextUtils.split keeps empty fields, so "a,,b" gives three fields, and an
					// empty line gives none and is skipped. A value cannot contain a comma.
					String fields[] = TextUtils.split(line, ",");

					// Fields after the fourth are ignored.
					if (fields.length >= 4) {
						final ContentValues values = new ContentValues();
						values.put(PersonalProvider.PersonalTable.Column.SECTION.toString(), fields[0]);
						values.put(PersonalProvider.PersonalTable.Column.FIELDSET.toString(), fields[1]);
						values.put(PersonalProvider.PersonalTable.Column.FIELD.toString(), fields[2]);

						// Date values are stored as epoch milliseconds
						String value = fields[3];
						// Only values that are exactly four, two and two digits joined by hyphens
						// are converted. Every other value is stored as it is, untrimmed.
						if (fields[3].matches("[\\d]{4}-[\\d]{2}-[\\d]{2}")) {
							value = String.valueOf(dateFormat.parse(value).getTime());
						}
						values.put(PersonalProvider.PersonalTable.Column.VALUE.toString(), value);

						db.insert("PERSONAL", null, values);
					}
				}
			} finally {
				// Closing the reader also closes the raw resource stream beneath it.
				reader.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void loadResources() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String line;

		try {
			final InputStream ins = context.getResources().openRawResource(R.raw.resources);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

			try {
				while ((line = reader.readLine()) != null) {

					String fields[] = TextUtils.split(line, ",");

					// Lines with fewer than six fields are skipped; any extra fields are ignored.
					if (fields.length >= 6) {
						final ContentValues values = new ContentValues();
						// Unlike personal values, the first field must be a date; a malformed one
						// throws ParseException, which is rethrown as a RuntimeException.
						values.put(ResourceProvider.Resources.Column.DATE.toString(), dateFormat.parse(fields[0]).getTime());
						// Text fields are trimmed, so spaces after the commas are dropped.
						values.put(ResourceProvider.Resources.Column.NAME.toString(), fields[1].trim());
						values.put(ResourceProvider.Resources.Column.PUBLISHER.toString(), fields[2].trim());
						values.put(ResourceProvider.Resources.Column.URL.toString(), fields[3].trim());
						values.put(ResourceProvider.Resources.Column.DESCRIPTION.toString(), fields[4].trim());
						values.put(ResourceProvider.Resources.Column.SCORE.toString(), fields[5].trim());

						db.insert("RESOURCE", null, values);
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
