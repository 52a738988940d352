/*
 * Tests Personal storage through the content resolver. Each test builds or loads a Personal for a
 * profile, changes its lists, calls save(), and reloads a new instance to check what was stored.
 * One test saves a new profile together with a hospital stay and a family illness, then edits the
 * illness. The other deletes entries and adds new ones in the same sections, then saves twice. The
 * reload must still show the new entries.
 */
package com.belrania.cancercare.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Personal loaded(Profile profile) {
		// A new instance each time, so the checks read what save() stored and not what was held in
		// memory.
		Personal personal = new Personal(profile, resolver);
		personal.load();
		return personal;
	}

	/** Saved as the profile page does on leaving after an edit. */
	private static void saveChanged(Personal personal) {
		// The status is set to CHANGED first, the way the profile page marks an edited record
		// before saving.
		personal.setStatus(Personal.Status.CHANGED);
		personal.save();
	}

	@Test
	public void hospitalStaysAndFamilyIllnessesAreStoredWithANewProfileAndItsEdits() {
		// Id 0 marks a new profile, so the plain save() below stores the profile along with its
		// stay and illness.
		Profile profile = new Profile(0, resolver);
		profile.setName("Ann");
		Personal personal = new Personal(profile, resolver);
		// Inner-class creation: the Stay belongs to this HospitalizationHistory, and its id 0
		// marks it as new.
		HospitalizationHistory.Stay stay = personal.getHospitalizationHistory().new Stay(0);
		stay.setDate(1000);
		stay.setHospital("General");
		personal.getHospitalizationHistory().getStays().add(stay);
		FamilyIllness.Illness illness = personal.getFamilyIllness().new Illness(0);
		illness.setName("Asthma");
		personal.getFamilyIllness().getList().add(illness);
		personal.save();

		personal = loaded(profile);
		stay = personal.getHospitalizationHistory().getStays().get(0);
		// The date is stored as the number 1000 and read back as the same number.
		assertEquals("1000 General", stay.getDate() + " " + stay.getHospital());
		personal.getFamilyIllness().getList().get(0).setRelative("Father");
		saveChanged(personal);
		// The relative set on the reloaded illness is stored by the CHANGED save.
		assertEquals("Father", loaded(profile).getFamilyIllness().getList().get(0).getRelative());
	}

	/** A new entry takes the fieldset its removed predecessor freed; saving again leaves it stored. */
	@Test
	public void aNewEntryInARemovedOnesFieldsetOutlivesLaterSaves() {
		Profile profile = new Profile(1, resolver);
		Personal personal = loaded(profile);
		personal.getHealthCareProvider().addAgency("dentist").setName("Dr. Tooth");
		personal.getAllergies().addAllergy().setName("Dust");
		personal.getBeingTreatedDiseases().addDisease("Asthma");
		saveChanged(personal);
		// All three first entries are marked DELETED after being stored, which frees their places
		// before the new entries are added.
		personal.getHealthCareProvider().getAgencies().get(0).setStatus(HealthCareProvider.Status.DELETED);
		personal.getAllergies().getList().get(0).setStatus(Allergies.Status.DELETED);
		personal.getBeingTreatedDiseases().getDiseases().get(0).setStatus(TreatedDiseases.Status.DELETED);
		personal.getHealthCareProvider().addAgency("pharmacy").setName("Corner Pharmacy");
		personal.getAllergies().addAllergy().setName("Nuts");
		personal.getBeingTreatedDiseases().addDisease("Diabetes");
		saveChanged(personal);
		// A second save with no edits in between must keep the new entries stored.
		saveChanged(personal);

		personal = loaded(profile);
		// Index 0 holds the new entry, because the deleted one is gone from every list.
		assertEquals("Corner Pharmacy", personal.getHealthCareProvider().getAgencies().get(0).getName());
		assertEquals("Nuts", personal.getAllergies().getList().get(0).getName());
		assertEquals("Diabetes", personal.getBeingTreatedDiseases().getDiseases().get(0).getName());
	}
}
