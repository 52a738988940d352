/*
 * Adds a PROFILE table seeded with one active profile, and tags existing record tables with
 * profile and event id columns. In a freshly created table the seed row gets id 1, and the
 * PROFILE_ID columns default to 1. As a result, rows written before this step belong to that
 * profile. RESOURCE gains no profile column.
 */
package com.belrania.cancercare.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.provider.BloodTestProvider;
import com.belrania.cancercare.provider.CalendarEventProvider;
import com.belrania.cancercare.provider.MedicationProvider;
import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.ProfileProvider;

public class V2 implements Migration {

    @Override
    public void migrate(final Context context, final SQLiteDatabase db) {
        createProfileTable(db);
        alterTables(db);
    }

    private void createProfileTable(final SQLiteDatabase db) {
        // Dropping first means the seed insert always lands in an empty table and receives id 1.
        db.execSQL("DROP TABLE IF EXISTS PROFILE");
        final String sql = "CREATE TABLE PROFILE (" +
                ProfileProvider.Profiles.Column._ID + " INTEGER PRIMARY KEY," +
                ProfileProvider.Profiles.Column.ACTIVE + " INTEGER);";
        db.execSQL(sql);

        // Start with one active profile
        final ContentValues initialValues = new ContentValues();
        // ACTIVE set to 1 makes this seed profile the active one.
        initialValues.put(ProfileProvider.Profiles.Column.ACTIVE.toString(), 1);
        db.insert("PROFILE", null, initialValues);
    }

    private void alterTables(final SQLiteDatabase db) {
        // Existing rows take the DEFAULT value of 1, linking them to the seed profile.
        db.execSQL("ALTER TABLE BLOOD_TEST ADD COLUMN " +
                BloodTestProvider.Tests.Column.PROFILE_ID + " INTEGER DEFAULT 1;");
        db.execSQL("ALTER TABLE MEDICATION ADD COLUMN " +
                MedicationProvider.Medications.Column.PROFILE_ID + " INTEGER DEFAULT 1;");
        db.execSQL("ALTER TABLE PERSONAL ADD COLUMN " +
                PersonalProvider.PersonalTable.Column.PROFILE_ID + " INTEGER DEFAULT 1;");
        db.execSQL("ALTER TABLE CALENDAR_EVENT ADD COLUMN " +
                CalendarEventProvider.Events.Column.PROFILE_ID + " INTEGER DEFAULT 1;");

        // EVENT_ID has no default, so existing rows get NULL. Only BLOOD_TEST and MEDICATION gain
        // this column.
        db.execSQL("ALTER TABLE BLOOD_TEST ADD COLUMN " +
                BloodTestProvider.Tests.Column.EVENT_ID + " INTEGER;");
        db.execSQL("ALTER TABLE MEDICATION ADD COLUMN " +
                MedicationProvider.Medications.Column.EVENT_ID + " INTEGER;");
    }
}
