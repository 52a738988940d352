/*
 * Tests that model objects survive a round trip through a Parcel. Personal sections, a calendar
 * event with its medication, and a resource are each written, read back through their CREATOR, and
 * then compared on a few fields and their status. Profile 1 supplies stored data, including the
 * insurance "Blue Shield" and event 4 for Ondansetron.
 */
package com.belrania.cancercare.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Models as a bundle or intent carries them: written to a parcel and read back by their CREATOR. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Profile profile = new Profile(1, resolver);

	private static <T extends Parcelable> T parcelled(T object) {
		// writeParcelable stores the class name with the data. Rewinding to position 0 is needed
		// so the read starts at that record and not at the end of what was written.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(object, 0);
		parcel.setDataPosition(0);
		// The test class loader is used to find each model class and its CREATOR.
		return parcel.readParcelable(ParcelTest.class.getClassLoader());
	}

	@Test
	public void personalSectionsComeBackWithTheirEntries() {
		Personal personal = new Personal(profile, resolver);
		personal.load();
		// The entries are added after load() and never saved, so their NEW status must survive the
		// parcel.
		personal.getAllergies().addAllergy().setName("Dust");
		personal.getBeingTreatedDiseases().addDisease("Asthma");

		// The stored insurance name of profile 1 comes back unchanged.
		assertEquals("Blue Shield", parcelled(personal.getInsurance()).getName());
		Allergies.Allergy allergy = parcelled(personal.getAllergies()).getList().get(0);
		assertEquals("Dust NEW", allergy.getName() + " " + allergy.status());
		TreatedDiseases.Disease disease = parcelled(personal.getBeingTreatedDiseases()).getDiseases().get(0);
		assertEquals("Asthma NEW", disease.getName() + " " + disease.status());
	}

	/** The seeded Ondansetron event and its medication, as the event and medication pages hold them. */
	@Test
	public void eventsMedicationsAndResourcesComeBackWhole() {
		// Event 4 is the stored Ondansetron event; its type, subject and SAVED status all survive
		// the round trip.
		CalendarEvent event = parcelled(new CalendarEventCollection(profile, resolver).load(4));
		assertEquals("MEDICATION Ondansetron SAVED", event.getType() + " " + event.getSubject() + " " + event.status());
		// The child read back with the event is the Medication, so the cast holds.
		Medication medication = (Medication) event.getChild();
		assertEquals("Ondansetron", medication.getName());
		// Both copies are saved after the round trip, and the test passes only if neither save()
		// throws.
		event.save();
		medication.save();

		ResourceCollection resources = new ResourceCollection(resolver);
		resources.load();
		// The first stored resource keeps its score of 5.
		assertEquals(5, parcelled(resources.getResources().get(0)).getScore());
	}
}
