/*
 * Holds one emergency contact for a profile and moves it to and from the personal content
 * provider, where each value is its own row keyed by profile id, section, fieldset and field. load
 * reads every row of the profile's emergency-contact section into the three string properties.
 * insert writes one row per Field with fieldset 0, and save rewrites the value of each of those
 * rows in place. Since save only issues updates, it relies on rows that insert wrote earlier. The
 * profile and resolver given to the constructor are used by all three calls.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.model.Personal.Section;
import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.PersonalProvider.PersonalTable.Column;

public class EmergencyContact implements Parcelable {
	/**
	 * Each constant's index is the number stored in the FIELD column. load, insert and save all
	 * map rows to properties through it, so changing an index makes stored rows land on a
	 * different property.
	 */
	public enum Field {
		NAME(0),
		PHONE(1),
		RELATIONSHIP(2);
				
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
	private String phone;
	private String relationship;
	
	public EmergencyContact(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
	}
	
	/**
	 * Nothing is reset first, so a property with no row in the result keeps whatever value it had.
	 * If several rows carry the same field, the last one in the sort order wins. A row whose FIELD
	 * matches no constant is ignored.
	 */
	public void load(){
		Cursor cursor = null;
		try{
			String clause = PersonalProvider.PersonalTable.Column.PROFILE_ID.toString() + "=? AND " + 
			PersonalProvider.PersonalTable.Column.SECTION.toString() + "=?";
			
			cursor = contentResolver.query(
					PersonalProvider.PersonalTable.CONTENT_URI,
					PersonalProvider.PersonalTable.FULL_PROJECTION,
					clause,
					new String[]{String.valueOf(profile.getId()),
							String.valueOf(Personal.Section.EMERGENCY_CONTACT.getIndex())},
					PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);
			
			while (cursor.moveToNext()){
				int field = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELD.toString()));
				String value = cursor.getString(cursor.getColumnIndexOrThrow(Column.VALUE.toString()));
				
				// Example: a row with FIELD 1 matches PHONE.getIndex(), so its VALUE becomes the
				// phone.
				if (field == Field.NAME.getIndex()) {
					setName(value);
				} else if (field == Field.PHONE.getIndex()) {
					setPhone(value);
				} else if (field == Field.RELATIONSHIP.getIndex()) {
					setRelationship(value);
				}
			}
		} finally {
			// The null check covers a query that throws before cursor is assigned; otherwise the
			// cursor is closed on every way out of the loop.
			if (cursor != null) { 
				cursor.close();
			}
		}
	}
	
	/**
	 * Issues three inserts, one per Field, all under fieldset "0", the only set this class uses. A
	 * null property is stored as a null VALUE. Each call issues three more inserts and does not
	 * touch rows already written.
	 */
	public void insert(){
		for(int x = 0; x < Field.values().length; x++) {
			String value = null;
			String fieldSetId  = "0";
			// The chain maps the current Field to its property by comparing indices; x = 2 selects
			// RELATIONSHIP and reads this.relationship.
			if (Field.values()[x].getIndex() == Field.NAME.getIndex()) {
				value = this.name;
			} else if (Field.values()[x].getIndex() == Field.PHONE.getIndex()) {
				value = this.phone;
			} else if (Field.values()[x].getIndex() == Field.RELATIONSHIP.getIndex()) {
				value = this.relationship;
			}
			ContentValues values = new ContentValues();
			values.put(Column.PROFILE_ID.toString(), String.valueOf(this.profile.getId()));
			values.put(Column.SECTION.toString(), Personal.Section.EMERGENCY_CONTACT.getIndex());
			values.put(Column.FIELDSET.toString(), fieldSetId);
			values.put(Column.FIELD.toString(), Field.values()[x].getIndex());
			values.put(Column.VALUE.toString(), value);
			contentResolver.insert(PersonalProvider.PersonalTable.CONTENT_URI, values);
		}
	}
	
	/**
	 * Issues one update per Field that replaces only VALUE. Rows are matched by profile id,
	 * section and field index; fieldset is not in the selection, so every emergency-contact row of
	 * the profile with that field index is changed.
	 */
	public void save(){
		StringBuilder clause = new StringBuilder();
		
		clause.append(PersonalProvider.PersonalTable.Column.PROFILE_ID.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.SECTION.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.FIELD.toString()).append("=?");
		
		String[] selectionArgs = new String[3];
		//These values are the same for all invocations of update, so set them now outside of the loop
		selectionArgs[0] = String.valueOf(this.profile.getId());
		selectionArgs[1] = String.valueOf(Section.EMERGENCY_CONTACT.getIndex());
		
		for(int x = 0; x < Field.values().length; x++) {
			// Only this slot changes between passes: "0", then "1", then "2".
			selectionArgs[2] = String.valueOf(Field.values()[x].getIndex());
			
			String value = null;
			if (Field.values()[x].getIndex() == Field.NAME.getIndex()) {
				value = this.name;
			} else if (Field.values()[x].getIndex() == Field.PHONE.getIndex()) {
				value = this.phone;
			} else if (Field.values()[x].getIndex() == Field.RELATIONSHIP.getIndex()) {
				value = this.relationship;
			}
		
			ContentValues contentValues = new ContentValues();
			contentValues.put(Column.VALUE.toString(), value);
			contentResolver.update(PersonalProvider.PersonalTable.CONTENT_URI, contentValues, clause.toString(), selectionArgs);
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the three strings are written, in the order name, phone, relationship, and a reader
		// must take them back in that order; the profile and resolver are not carried.
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.relationship);
	}
}
