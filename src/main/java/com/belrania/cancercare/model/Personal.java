/*
 * Groups the eight per-section records of one profile's personal data, each built from the same
 * profile and content resolver, and drives them together. load() asks every section to load in
 * turn. save() first saves the profile, then picks insert(), update() or delete() from the status.
 * The status starts as NEW when the profile is new and SAVED otherwise, and can be moved to
 * CHANGED or DELETED through setStatus. The Section indices are the values kept in the personal
 * table's section column, as Profile.load does for BASIC.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Personal implements Parcelable {
	/**
	 * Each constant carries a fixed index that is stored in and queried against the personal
	 * table's section column, so an index must not change once rows exist.
	 */
	public static enum Section {
		BASIC(0), EMERGENCY_CONTACT(1), INSURANCE(2), HEALTHCARE_PROVIDER(3), ALLERGY(
				4), CHRONIC_DISEASE(5), HOSPITALIZATION(6), FAMILY_ILLNESS(7);
		private Section(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		private final int index;
	}

	private Profile profile;
	private ContentResolver contentResolver;

	/**
	 * has personal basics
	 */
	private PersonalBasic personalBasic;
	/**
	 * has emergency contacts
	 */
	private EmergencyContact emergencyContact;
	/**
	 * has insurances
	 */
	private Insurance insurance;
	/**
	 * has treatingphysicians
	 */
	private HealthCareProvider healthCareProvider;
	/**
	 * has allergies
	 */
	private Allergies allergies;
	/**
	 * has disease categories
	 */
	private TreatedDiseases treatedDiseases;
	/**
	 * has hospitalizations
	 */
	private HospitalizationHistory hospitalizationHistory;
	/**
	 * has family illness
	 */
	private FamilyIllness familyIllness;

	public static enum Status {
		NEW, DELETED, CHANGED, SAVED
	};

	private Status status;

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return status;
	}

	public Personal(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
		personalBasic = new PersonalBasic(profile, contentResolver);
		emergencyContact = new EmergencyContact(profile, contentResolver);
		insurance = new Insurance(profile, contentResolver);
		healthCareProvider = new HealthCareProvider(profile, contentResolver);
		allergies = new Allergies(profile, contentResolver);
		treatedDiseases = new TreatedDiseases(profile, contentResolver);
		hospitalizationHistory = new HospitalizationHistory(profile,
				contentResolver);
		familyIllness = new FamilyIllness(profile, contentResolver);
		// A personal record for a new profile has nothing stored yet, so it starts as NEW and the
		// first save() inserts; otherwise it is treated as already stored.
		if (profile.status() == Profile.Status.NEW)
			status = Status.NEW;
		else
			status = Status.SAVED;
	}

	public void load() {
		personalBasic.load();
		emergencyContact.load();
		insurance.load();
		healthCareProvider.load();
		allergies.load();
		treatedDiseases.load();
		hospitalizationHistory.load();
		familyIllness.load();
	}

	/**
	 * do bulk update
	 * 
	 */
	public void save() {
		// The profile is saved before the sections, so for a new profile the shared Profile object
		// already holds the id returned by the provider when the sections are written. A SAVED
		// status matches no case and leaves the sections untouched.
		profile.save();
		switch (status) {
		case NEW:
			insert();
			status = Status.SAVED;
			break;
		case DELETED:
			delete();
			status = Status.DELETED;
			break;
		case CHANGED:
			update();
			status = Status.SAVED;
			break;
		}
	}

	/**
	 * insert personal information
	 * 
	 */
	public void insert() {
		personalBasic.insert();
		emergencyContact.insert();
		insurance.insert();
		healthCareProvider.save();
		allergies.save();
		treatedDiseases.save();
		hospitalizationHistory.save();
		familyIllness.save();
	}

	/**
	 * update personal information
	 * 
	 */
	public void update() {
		personalBasic.save();
		emergencyContact.save();
		insurance.save();
		healthCareProvider.save();
		allergies.save();
		treatedDiseases.save();
		hospitalizationHistory.save();
		familyIllness.save();
		// update() marks the record SAVED itself, so the status is consistent even when it is
		// called outside save().
		status = Status.SAVED;
	}

	/**
	 * delete all personal information for a profile
	 * 
	 */
	public void delete() {
		// One delete removes every personal-table row of this profile across all sections, rather
		// than asking each section object to delete itself.
		String where = PersonalProvider.PersonalTable.Column.PROFILE_ID.toString() + "=?";
		String selectionArgs[] = new String[] { String.valueOf(profile.getId()) };
		contentResolver.delete(PersonalProvider.PersonalTable.CONTENT_URI, where, selectionArgs);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sections are written in Section order with flag 0; the profile, resolver and status
		// are not part of the parcel.
		dest.writeParcelable(personalBasic, 0);
		dest.writeParcelable(emergencyContact, 0);
		dest.writeParcelable(insurance, 0);
		dest.writeParcelable(healthCareProvider, 0);
		dest.writeParcelable(allergies, 0);
		dest.writeParcelable(treatedDiseases, 0);
		dest.writeParcelable(hospitalizationHistory, 0);
		dest.writeParcelable(familyIllness, 0);
	}

	public PersonalBasic getPersonalBasic() {
		return personalBasic;
	}

	public EmergencyContact getEmergencyContact() {
		return emergencyContact;
	}

	public Insurance getInsurance() {
		return insurance;
	}

	public HealthCareProvider getHealthCareProvider() {
		return healthCareProvider;
	}

	public Allergies getAllergies() {
		return allergies;
	}

	public TreatedDiseases getBeingTreatedDiseases() {
		return treatedDiseases;
	}

	public HospitalizationHistory getHospitalizationHistory() {
		return hospitalizationHistory;
	}

	public FamilyIllness getFamilyIllness() {
		return familyIllness;
	}

	/**
	 * Renders epoch milliseconds as year, month and day joined by hyphens, using the default time
	 * zone and locale; a new formatter is made on each call.
	 */
	public static String format(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		String dateFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}

}
