/*
 * Holds a profile's basic fields in memory and moves them to and from the personal provider
 * through the ContentResolver. load queries the rows of the profile's BASIC section and sends each
 * row's VALUE to a setter chosen by its FIELD index. insert and save both walk Field.values() and
 * take each value from getValue, so every field is written on each call. insert adds new rows,
 * while save only changes rows already there, so on a profile with no rows save writes nothing.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.PersonalProvider.PersonalTable.Column;

import java.util.Calendar;

/**
 * A profile's basic data (name, date of birth, phones, address), stored as one personal-table row
 * per Field under the BASIC section. The date of birth is kept as epoch milliseconds in text.
 */
public class PersonalBasic implements Parcelable {
	/**
	 * These indexes are what the FIELD column stores, so changing one would make load misread rows
	 * already saved; each index here equals the constant's position.
	 */
	public enum Field {
		NAME(0),
		DATE_OF_BIRTH(1),
		HOME_PHONE(2),
		CELL_PHONE(3),
		ADDRESS(4);

		private final int index;

		private Field(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	private Profile profile;
	private ContentResolver contentResolver;

	private String name;
	/**
	 * Defaults to the moment of creation, so a profile with no stored date of birth gets 0 from
	 * age().
	 */
	private long dateOfBirth = System.currentTimeMillis();
	private String homePhone;
	private String cellPhone;
	private String address;

	public PersonalBasic(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
	}

	public void load() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					PersonalProvider.PersonalTable.CONTENT_URI,
					PersonalProvider.PersonalTable.FULL_PROJECTION,
					Column.PROFILE_ID.toString() + "=? AND " + Column.SECTION.toString() + "=?",
					new String[] { String.valueOf(profile.getId()),
							String.valueOf(Personal.Section.BASIC.getIndex()) },
					PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);

			// A field with no row, or an empty date, keeps its current value.
			while (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the column is not among
				// the queried ones.
				int field = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELD.toString()));
				String value = cursor.getString(cursor.getColumnIndexOrThrow(Column.VALUE.toString()));

				if (field == Field.NAME.getIndex()) {
					setName(value);
				} else if (field == Field.DATE_OF_BIRTH.getIndex()) {
					// Long.parseLong needs plain digits, the form getValue writes; anything else
					// throws NumberFormatException.
					if (value != null && value.length() > 0) {
						setDateOfBirth(Long.parseLong(value));
					}
				} else if (field == Field.HOME_PHONE.getIndex()) {
					setHomePhone(value);
				} else if (field == Field.CELL_PHONE.getIndex()) {
					setCellPhone(value);
				} else if (field == Field.ADDRESS.getIndex()) {
					setAddress(value);
				}
			}
		} finally {
			// The finally block closes the cursor even when a setter or Long.parseLong throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds a new row per Field, fieldset "0".
	 */
	public void insert() {
		for (Field field : Field.values()) {
			ContentValues values = new ContentValues();
			values.put(Column.PROFILE_ID.toString(), String.valueOf(this.profile.getId()));
			values.put(Column.SECTION.toString(), Personal.Section.BASIC.getIndex());
			// Every basic row shares fieldset "0"; save's clause does not test FIELDSET at all.
			values.put(Column.FIELDSET.toString(), "0");
			values.put(Column.FIELD.toString(), field.getIndex());
			values.put(Column.VALUE.toString(), getValue(field));
			// One insert per Field gives five rows per profile; calling insert twice leaves two
			// rows per field, which save then updates together since its clause matches both.
			contentResolver.insert(PersonalProvider.PersonalTable.CONTENT_URI, values);
		}
	}

	/**
	 * Changes VALUE on the rows that exist for this profile, section and field.
	 */
	public void save() {
		String clause = Column.PROFILE_ID.toString() + "=? AND " + Column.SECTION.toString() + "=? AND "
				+ Column.FIELD.toString() + "=?";
		for (Field field : Field.values()) {
			ContentValues values = new ContentValues();
			values.put(Column.VALUE.toString(), getValue(field));
			// The count of changed rows is ignored, so a field with no row is silently skipped.
			contentResolver.update(PersonalProvider.PersonalTable.CONTENT_URI, values, clause,
					new String[] { String.valueOf(this.profile.getId()),
							String.valueOf(Personal.Section.BASIC.getIndex()),
							String.valueOf(field.getIndex()) });
		}
	}

	/**
	 * The default branch serves ADDRESS; DATE_OF_BIRTH turns the millis into decimal text, e.g.
	 * 1000 becomes "1000", which load parses back.
	 */
	private String getValue(Field field) {
		switch (field) {
		case NAME:
			return name;
		case DATE_OF_BIRTH:
			return String.valueOf(dateOfBirth);
		case HOME_PHONE:
			return homePhone;
		case CELL_PHONE:
			return cellPhone;
		default:
			return address;
		}
	}

	/**
	 * Whole years from the date of birth to today.
	 */
	public int age() {
		// Both calendars use the default time zone. Example: born on day 20 of a month, today is
		// day 10 of the same month 30 years on; 30 minus the year difference gives 30, the month
		// is equal and 10 < 20, so the result is 29.
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(dateOfBirth);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(long dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the values only; the profile and resolver are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A reader must take the five values in this order: name, date of birth, home phone, cell
		// phone, address.
		dest.writeString(name);
		dest.writeLong(dateOfBirth);
		dest.writeString(homePhone);
		dest.writeString(cellPhone);
		dest.writeString(address);
	}
}
