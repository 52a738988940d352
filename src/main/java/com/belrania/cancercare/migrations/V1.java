/*
 * Builds the first database schema by dropping and recreating six tables, then seeds two of them
 * through V1DataLoader. Each table step drops any existing table first, so running it again
 * discards stored rows. Column names come from each provider's Column constants, so the SQL and
 * the providers share one set of names. The loader must run after the creates because it inserts
 * into PERSONAL and RESOURCE.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.provider.BloodCountProvider;
import com.belrania.cancercare.provider.BloodTestProvider;
import com.belrania.cancercare.provider.CalendarEventProvider;
import com.belrania.cancercare.provider.MedicationProvider;
import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.ResourceProvider;

public class V1 implements Migration {

	@Override
	public void migrate(final Context context, final SQLiteDatabase db) {
		// No table references another through a constraint, so the create steps can run in any
		// order among themselves.
		createBloodTestTable(db);
		createBloodCountTable(db);
		createMedicationTable(db);
		createPersonalTable(db);
		createEventTable(db);
		createResourceTable(db);

		final V1DataLoader loader = new V1DataLoader(context, db);
		loader.load();
	}

	private void createBloodTestTable(final SQLiteDatabase db) {
		// Dropping first keeps CREATE TABLE from failing when the table already exists.
		db.execSQL("DROP TABLE IF EXISTS BLOOD_TEST");
		final String sql = "CREATE TABLE BLOOD_TEST (" +
				BloodTestProvider.Tests.Column._ID + " INTEGER PRIMARY KEY," +
				BloodTestProvider.Tests.Column.DATE + " INTEGER," +
				BloodTestProvider.Tests.Column.LOCATION + " TEXT);";
		db.execSQL(sql);
	}

	private void createBloodCountTable(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS BLOOD_COUNT");
		final String sql = "CREATE TABLE BLOOD_COUNT (" +
				BloodCountProvider.Counts.Column._ID + " INTEGER PRIMARY KEY," +
				BloodCountProvider.Counts.Column.BLOOD_TEST_ID + " INTEGER," +
				BloodCountProvider.Counts.Column.COMPONENT_ID + " INTEGER," +
				BloodCountProvider.Counts.Column.VALUE + " REAL);";
		db.execSQL(sql);
	}

	private void createMedicationTable(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS MEDICATION");
		final String sql = "CREATE TABLE MEDICATION (" +
				MedicationProvider.Medications.Column._ID + " INTEGER PRIMARY KEY," +
				MedicationProvider.Medications.Column.DATE + " INTEGER," +
				MedicationProvider.Medications.Column.NAME + " TEXT," +
				MedicationProvider.Medications.Column.UNIT + " TEXT," +
				MedicationProvider.Medications.Column.DOSAGE + " TEXT," +
				MedicationProvider.Medications.Column.REASON + " TEXT," +
				MedicationProvider.Medications.Column.DOCTOR + " TEXT," +
				MedicationProvider.Medications.Column.PHARMACY + " TEXT," +
				MedicationProvider.Medications.Column.FINISHED + " INTEGER);";
		db.execSQL(sql);
	}

	private void createPersonalTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS PERSONAL");
		final String sql = "CREATE TABLE PERSONAL (" +
				PersonalProvider.PersonalTable.Column._ID + " INTEGER PRIMARY KEY," +
				PersonalProvider.PersonalTable.Column.SECTION + " INTEGER," +
				PersonalProvider.PersonalTable.Column.FIELDSET + " INTEGER," +
				PersonalProvider.PersonalTable.Column.FIELD + " INTEGER," +
				PersonalProvider.PersonalTable.Column.VALUE + " TEXT);";
		db.execSQL(sql);
	}

	private void createEventTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS CALENDAR_EVENT");
		final String sql = "CREATE TABLE CALENDAR_EVENT (" +
				CalendarEventProvider.Events.Column._ID + " INTEGER PRIMARY KEY," +
				CalendarEventProvider.Events.Column.DATE + " INTEGER," +
				CalendarEventProvider.Events.Column.TYPE + " INTEGER," +
				CalendarEventProvider.Events.Column.SUBJECT + " TEXT," +
				CalendarEventProvider.Events.Column.DESCRIPTION + " TEXT," +
				CalendarEventProvider.Events.Column.PHOTOS + " TEXT);";
		db.execSQL(sql);
	}

	private void createResourceTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS RESOURCE");
		final String sql = "CREATE TABLE RESOURCE (" +
				ResourceProvider.Resources.Column._ID + " INTEGER PRIMARY KEY," +
				ResourceProvider.Resources.Column.DATE + " INTEGER," +
				ResourceProvider.Resources.Column.NAME + " TEXT," +
				ResourceProvider.Resources.Column.PUBLISHER + " TEXT," +
				ResourceProvider.Resources.Column.URL + " TEXT," +
				ResourceProvider.Resources.Column.DESCRIPTION + " TEXT," +
				ResourceProvider.Resources.Column.SCORE + " INTEGER);";
		db.execSQL(sql);
	}
}
