/*
 * Tests Medication storage through MedicationProvider. A record with id 0 is saved, loaded back
 * through MedicationCollection by its event id, then changed and deleted by setting its status
 * before save(). After the round trip, the profile's two other medications remain and the
 * provider's update broadcast has been sent. A separate test shows that the provider rejects an
 * insert addressed to a single-item URI.
 */
package com.belrania.cancercare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.belrania.cancercare.provider.MedicationProvider;
import com.belrania.cancercare.provider.MedicationProvider.Medications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Both tests use profile 1 on the Robolectric application's content resolver.
	 */
	private final Profile profile = new Profile(1, resolver);

	@Test
	public void medicationIsSavedLoadedChangedAndDeletedThroughItsProvider() {
		// Id 0 with no status set; the first save() stores it as a new row.
		Medication medication = new Medication(0, profile, resolver);
		medication.setEventId(99);
		medication.setName("Filgrastim");
		medication.setDosage("300");
		medication.save();

		// Finds the medication by profile and event id 99, the id set above; it returns null once
		// the row is gone.
		Medication loaded = MedicationCollection.load(profile, 99, resolver);
		assertEquals("Filgrastim", loaded.getName());
		assertEquals("300", loaded.getDosage());

		// Update and delete address the row by its item URI.
		loaded.setDosage("480");
		// The status chooses what save() does here: CHANGED updates the row, and DELETED below
		// removes it.
		loaded.setStatus(Medication.Status.CHANGED);
		loaded.save();
		assertEquals("480", MedicationCollection.load(profile, 99, resolver).getDosage());

		loaded.setStatus(Medication.Status.DELETED);
		loaded.save();
		assertNull(MedicationCollection.load(profile, 99, resolver));
		MedicationCollection all = new MedicationCollection(profile, resolver);
		all.load();
		// Only the two stored medications of profile 1 remain after the delete.
		assertEquals(2, all.getMedications().size());

		boolean broadcast = false;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			broadcast |= MedicationProvider.UPDATE_INTENT.equals(intent.getAction());
		assertTrue(broadcast);
	}

	@Test(expected = IllegalArgumentException.class)
	public void insertIntoAnItemUriIsRefused() {
		// Appending "1" turns the collection URI into an item URI, and inserting there must throw
		// IllegalArgumentException.
		resolver.insert(Uri.withAppendedPath(Medications.CONTENT_URI, "1"), new ContentValues());
	}
}
