/*
 * Keeps a profile's list of family illnesses, each an Illness whose id is the fieldset number that
 * groups its rows in the personal content provider. load reads the profile's family-illness
 * section and folds the rows into Illness objects by fieldset, creating one the first time a
 * fieldset appears. save deletes that whole section and writes back every illness in the list,
 * three rows each. Callers edit the list returned by getList directly, so save stores exactly what
 * the list holds at that moment.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.PersonalProvider.PersonalTable.Column;

import java.util.ArrayList;
import java.util.List;

public class FamilyIllness implements Parcelable {
	/**
	 * The indices are FIELD column values and also positions in the array save builds, so NAME,
	 * RELATIVE and COMMENTS must stay 0, 1 and 2 for each value to be stored under its own field.
	 */
	public enum Field {
		NAME(0),
		RELATIVE(1),
		COMMENTS(2);
				
		private final int index;
		
		private Field(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * An inner, non-static class, so each instance needs an enclosing FamilyIllness. Its id is the
	 * fieldset and is fixed at construction.
	 */
	public class Illness implements Parcelable {
		private int id;
		private String name;
		private String relative;
		private String comments;
		
		public Illness(int id){
			this.id = id;
		}
		
		public int getId(){
			return this.id;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getRelative() {
			return relative;
		}
		public void setRelative(String relative) {
			this.relative = relative;
		}
		public String getComments() {
			return comments;
		}
		public void setComments(String comments) {
			this.comments = comments;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes id, then name, relative and comments; the outer writeTypedList calls this for
			// each list entry.
			dest.writeInt(this.id);
			dest.writeString(this.name);
			dest.writeString(this.relative);
			dest.writeString(this.comments);
		}
	}
	
	private Profile profile;
	private ContentResolver contentResolver;
	
	private List<Illness> illnesses;
	
	public FamilyIllness(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
		this.illnesses = new ArrayList<Illness>();
	}
	
	/**
	 * Returns the live list, not a copy, so additions and removals made through it are what save
	 * writes.
	 */
	public List<Illness> getList() {
		return this.illnesses;
	}
	
	/**
	 * Appends to the existing list rather than clearing it. A fieldset already present updates
	 * that Illness in place, so calling load twice does not duplicate entries, and illnesses added
	 * locally stay in the list.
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
							String.valueOf(Personal.Section.FAMILY_ILLNESS.getIndex())},
					PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);
			
			while (cursor.moveToNext()){
				int fieldSetId = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELDSET.toString()));
				Illness illness = null;
				
				// A linear search by id runs for every row. Example: rows with fieldsets 2, 2, 5
				// give two illnesses, ids 2 and 5, and the first receives both fieldset-2 rows.
				for(Illness test : this.illnesses) {
					if (test.getId() == fieldSetId){
						illness = test;
						break;
					}
				}
				
				if (illness == null) {
					illness = new Illness(fieldSetId);
					this.illnesses.add(illness);
				}
				
				int field = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELD.toString()));
				String value = cursor.getString(cursor.getColumnIndexOrThrow(Column.VALUE.toString()));
				
				// A FIELD value matching no constant is skipped, but the Illness for its fieldset
				// has already been created.
				if (field == Field.NAME.getIndex()) {
					illness.setName(value);
				} else if (field == Field.RELATIVE.getIndex()) {
					illness.setRelative(value);
				} else if (field == Field.COMMENTS.getIndex()) {
					illness.setComments(value);
				}
			}
		} finally {
			if (cursor != null) { 
				cursor.close();
			}
		}
	}

	/**
	 * Replaces the profile's stored illnesses with this list, one row per Field, the illness's id
	 * being its fieldset.
	 */
	public void save() {
		// Because the whole section is deleted first, an illness removed from the list loses its
		// rows; with an empty list, save only clears the section.
		contentResolver.delete(PersonalProvider.PersonalTable.CONTENT_URI, Column.PROFILE_ID.toString() + "=? AND "
				+ Column.SECTION.toString() + "=?", new String[] { String.valueOf(profile.getId()),
				String.valueOf(Personal.Section.FAMILY_ILLNESS.getIndex()) });
		for (Illness illness : this.illnesses) {
			// The array is indexed by Field index: values[0] is the name, values[1] the relative
			// and values[2] the comments.
			String[] values = { illness.getName(), illness.getRelative(), illness.getComments() };
			for (Field field : Field.values()) {
				ContentValues row = new ContentValues();
				row.put(Column.PROFILE_ID.toString(), profile.getId());
				row.put(Column.SECTION.toString(), Personal.Section.FAMILY_ILLNESS.getIndex());
				// The illness id becomes the fieldset, so two illnesses with the same id would be
				// merged into one by the next load.
				row.put(Column.FIELDSET.toString(), illness.getId());
				row.put(Column.FIELD.toString(), field.getIndex());
				row.put(Column.VALUE.toString(), values[field.getIndex()]);
				contentResolver.insert(PersonalProvider.PersonalTable.CONTENT_URI, row);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList writes the list size, then each Illness through its own writeToParcel;
		// the profile and resolver are not written.
		dest.writeTypedList(this.illnesses);
	}
}
