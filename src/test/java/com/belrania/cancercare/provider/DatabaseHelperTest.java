/*
 * Checks the database that DatabaseHelper builds. A fresh open must end at version 6 and leave the
 * seeded sample data readable through the model collections over the content resolver. An existing
 * file already at version 3 must get only the later steps. The second test builds that version-3
 * file by hand with the V1 to V3 migrations, so its checks depend on those classes seeding the
 * same tables that the first test counts.
 */
package com.belrania.cancercare.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.migrations.V1;
import com.belrania.cancercare.migrations.V2;
import com.belrania.cancercare.migrations.V3;
import com.belrania.cancercare.model.BloodCount;
import com.belrania.cancercare.model.BloodTest;
import com.belrania.cancercare.model.BloodTestCollection;
import com.belrania.cancercare.model.MedicationCollection;
import com.belrania.cancercare.model.Personal;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;
import com.belrania.cancercare.model.ResourceCollection;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstOpenRunsV1ToV6AndLeavesTheSeededRows() {
		// This one call is what creates the file and runs the version chain, so the counts below
		// are what a first launch leaves: eight calendar events, and still no tracker records or
		// field points.
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		assertEquals(6, db.getVersion());
		assertEquals(8, DatabaseUtils.queryNumEntries(db, "CALENDAR_EVENT"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "TRACKER_RECORD"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "FIELD_POINT"));
		// The handle is closed before the model classes read the data, so every check below goes
		// through the content provider rather than this connection.
		db.close();

		ContentResolver resolver = context.getContentResolver();
		ProfileCollection profiles = new ProfileCollection(resolver);
		profiles.load();
		assertEquals(1, profiles.getProfiles().size());
		Profile profile = profiles.getActiveProfile();
		assertEquals("Sample Patient", profile.getName());

		Personal personal = new Personal(profile, resolver);
		personal.load();
		assertEquals("Jane Patient", personal.getEmergencyContact().getName());
		assertEquals("BS-123456", personal.getInsurance().getPolicy());
		// Only a lower bound is checked, so the assertion does not fix an exact age.
		assertTrue(personal.getPersonalBasic().age() > 40);

		BloodTestCollection tests = new BloodTestCollection(profile, resolver);
		tests.load();
		assertEquals(3, tests.getBloodTests().size());
		for (BloodTest test : tests.getBloodTests()) {
			assertEquals(6, test.getBloodCounts().size());
			for (BloodCount count : test.getBloodCounts())
				assertTrue(count.getComponent() != null && count.getValue() > 0);
		}

		MedicationCollection medications = new MedicationCollection(profile, resolver);
		medications.load();
		assertEquals(2, medications.getMedications().size());
		ResourceCollection resources = new ResourceCollection(resolver);
		resources.load();
		assertEquals(3, resources.getResources().size());
	}

	@Test
	public void upgradeFromVersion3RunsOnlyV4ToV6() {
		// The file name must match the one DatabaseHelper opens. With any other name the helper
		// would create a fresh database and run every migration instead of upgrading this one.
		File file = context.getDatabasePath("cancercare.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		new V1().migrate(context, old);
		new V2().migrate(context, old);
		new V3().migrate(context, old);
		// Emptied tables stay empty only if V1 and V3, which seed them, do not run again.
		old.delete("RESOURCE", null, null);
		old.delete("MEDICATION", null, null);
		// An empty BLOOD_COMPONENT table is planted so that the later count of zero shows a step
		// after version 3 dropping it.
		old.execSQL("CREATE TABLE BLOOD_COMPONENT (_ID INTEGER PRIMARY KEY)");
		// Marking the file as version 3 makes the helper treat the next open as an upgrade that
		// starts after V3.
		old.setVersion(3);
		old.close();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		assertEquals(6, db.getVersion());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "RESOURCE"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "MEDICATION"));
		assertEquals(1, tables(db, "TRACKER_RECORD"));
		assertEquals(1, tables(db, "FIELD_POINT"));
		assertEquals(0, tables(db, "BLOOD_COMPONENT"));
		db.close();
	}

	/**
	 * Counts the rows of sqlite_master that describe a table with this name, so 1 means the table
	 * exists and 0 means it is absent.
	 */
	private static long tables(SQLiteDatabase db, String name) {
		return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[] { name });
	}
}
