/*
 * Manages a profile's list of healthcare agencies stored in the personal content provider as one
 * row per Field, grouped by a fieldset number that becomes the agency's id. load builds Agency
 * objects from stored rows with status SAVED, and addAgency appends a NEW one with id -1. CHANGED
 * and DELETED are set through setStatus. save walks the list and sends each agency to insert,
 * update or delete by its status; insert and update set it back to SAVED. The agency type is
 * stored as the Type constant's name and read back with valueOf.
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

import java.util.ArrayList;
import java.util.List;

public class HealthCareProvider implements Parcelable {
	/**
	 * The status tells save what to do with an agency; only insert and update move it back to
	 * SAVED.
	 */
	public enum Status {
		NEW,
		DELETED,
		CHANGED,
		SAVED
	}
	/**
	 * The constant's name is what gets stored in the TYPE field and what load passes to valueOf.
	 */
	public enum Type {
		FAMILY_DOCTOR,
		SPECIALTY_DOCTOR,
		DENTIST,
		HOSPITAL,
		PHARMACY
	}
	/**
	 * The indices are FIELD column values; TYPE at 1 holds a Type name rather than free text.
	 */
	public enum Field {
		NAME(0),
		TYPE(1),
		PHONE(2),
		COMMENTS(3);
				
		private final int index;
		
		private Field(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public class Agency implements Parcelable {
		private int id;
		private Type type;
		private String name;
		private String phone;
		private String comments;
		private Status status;
		
		/**
		 * Used by load for rows already stored: the fieldset is the id, and the SAVED status makes
		 * save skip the agency until its status is changed.
		 */
		public Agency(int id){
			this.id = id;
			this.status = Status.SAVED;
		}
		
		/**
		 * Builds an agency that is not stored yet: its id is -1 until insert assigns the next
		 * fieldset, and NEW makes save insert it.
		 */
		public Agency(){
			this.id = -1;
			this.status = Status.NEW;
		}
		
		public void setId(int id){
			this.id = id;
		}
		
		public int getId(){
			return this.id;
		}
		
		public Type getType() {
			return type;
		}
		public void setType(Type type) {
			this.type = type;
		}
		/**
		 * Accepts display text. Spaces become underscores and the match ignores case, so "family
		 * doctor" becomes FAMILY_DOCTOR. Text that matches no constant sets type to null, and a
		 * null argument throws NullPointerException at replaceAll.
		 */
		public void setType(String type) {
			Type agencyType = null;

			type = type.replaceAll(" ", "_");
			
			if (type.equalsIgnoreCase(Type.DENTIST.toString())) {
				agencyType = Type.DENTIST;
			} else if (type.equalsIgnoreCase(Type.FAMILY_DOCTOR.toString())) {
				agencyType = Type.FAMILY_DOCTOR;
			} else if (type.equalsIgnoreCase(Type.HOSPITAL.toString())) {
				agencyType = Type.HOSPITAL;
			} else if (type.equalsIgnoreCase(Type.PHARMACY.toString())) {
				agencyType = Type.PHARMACY;
			} else if (type.equalsIgnoreCase(Type.SPECIALTY_DOCTOR.toString())) {
				agencyType = Type.SPECIALTY_DOCTOR;
			}
			
			this.type = agencyType;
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
		public String getComments() {
			return comments;
		}
		public void setComments(String comments) {
			this.comments = comments;
		}
		public void setStatus(Status status) {
			this.status = status;
		}
		public Status status(){
			return this.status;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes id, name, type name, phone and comments in that order. Status is not written,
			// and type must be set because toString is called on it.
			dest.writeInt(this.id);
			dest.writeString(this.name);
			dest.writeString(this.type.toString());
			dest.writeString(this.phone);
			dest.writeString(this.comments);
			
		}
	}
	
	private Profile profile;
	private ContentResolver contentResolver;
	
	/**
	 * Holds agencies from load and from addAgency; save processes them in list order.
	 */
	private List<Agency> agencies;
	
	public HealthCareProvider(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
		this.agencies = new ArrayList<Agency>();
	}
	
	public List<Agency> getAgencies(){
		return this.agencies;
	}
	
	/**
	 * Only adds the agency in memory; nothing is stored until save inserts it. The text goes
	 * through setType(String), so display text such as "specialty doctor" is accepted.
	 */
	public Agency addAgency(String type){
		Agency agency = new Agency();
		agency.setType(type);
		
		this.agencies.add(agency);
		return agency;
	}
	
	/**
	 * Dispatches on status; SAVED agencies are skipped. delete() leaves the agency in the list
	 * with status DELETED and id -1, so a later save() cannot delete a new agency given its id.
	 */
	public void save(){
		// insert, update and delete change only the agency's own fields, never the list, so the
		// list is not modified while this loop iterates over it.
		for(Agency agency : this.agencies){
			switch (agency.status()){
			case NEW:
				insert(agency);
				break;
			case DELETED:
				delete(agency);
				break;
			case CHANGED:
				update(agency);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Merges rows into the existing list by fieldset. An agency already present is updated in
	 * place and keeps its status, while a new fieldset becomes a SAVED agency.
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
					new String[]{String.valueOf(this.profile.getId()),
							String.valueOf(Section.HEALTHCARE_PROVIDER.getIndex())},
					PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);
			
			while (cursor.moveToNext()){
				int fieldSetId = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELDSET.toString()));
				Agency agency = null;
				
				for(Agency test : this.agencies){
					if(test.getId() == fieldSetId){
						agency = test;
						break;
					}
				}
				
				if (agency == null){
					agency = new Agency(fieldSetId);
					this.agencies.add(agency);
				}
				
				int field = cursor.getInt(cursor.getColumnIndexOrThrow(Column.FIELD.toString()));
				String value = cursor.getString(cursor.getColumnIndexOrThrow(Column.VALUE.toString()));
				
				if (field == Field.NAME.getIndex()) {
					agency.setName(value);
				} else if (field == Field.TYPE.getIndex()) {
					// valueOf needs the exact constant name, which is what insert and update
					// store; any other text throws IllegalArgumentException, and null throws
					// NullPointerException.
					agency.setType(HealthCareProvider.Type.valueOf(value));
				} else if (field == Field.PHONE.getIndex()) {
					agency.setPhone(value);
				} else if (field == Field.COMMENTS.getIndex()) {
					agency.setComments(value);
				}
			}
		} finally {
			if (cursor != null) { 
				cursor.close();
			}
		}
	}
	
	/**
	 * Takes a fresh fieldset one above the largest in the profile's healthcare section, writes
	 * four rows under it and marks the agency SAVED. Example: stored fieldsets 0 and 3 give MAX 3,
	 * so the new id is 4.
	 */
	private void insert(Agency agency){
		int fieldSetId = 0;
		
		Cursor cursor = null;
		try{
			// The aggregate is aliased to MAX_FIELDSET so that getColumnIndexOrThrow can find it
			// by name.
			String[] projection = { "MAX(" + Column.FIELDSET.toString() + ") AS MAX_FIELDSET"};
					
			String selection = PersonalProvider.PersonalTable.Column.PROFILE_ID.toString() + "=? AND " 
			+ PersonalProvider.PersonalTable.Column.SECTION.toString() + "=?";
					
			cursor = contentResolver.query( 
			PersonalProvider.PersonalTable.CONTENT_URI, 
			projection, 
			selection, 
			new String[] { 
					String.valueOf(this.profile.getId()),
					String.valueOf(Personal.Section.HEALTHCARE_PROVIDER.getIndex()) }, 
			null);
			
			// If the cursor has no row, fieldSetId stays 0.
			if (cursor.moveToFirst()){
				fieldSetId = cursor.getInt(cursor.getColumnIndexOrThrow("MAX_FIELDSET")) + 1;
			}
		} finally {
			if (cursor != null) { 
				cursor.close();
			}
		}
		
		// The id is set before the rows are written, so the in-memory agency and each row's
		// FIELDSET agree, and a later update or delete can match these rows.
		agency.setId(fieldSetId);
		
		for(int x = 0; x < Field.values().length; x++) {
			String value = null;
			if (Field.values()[x].getIndex() == Field.NAME.getIndex()) {
				value = agency.getName();
			} else if (Field.values()[x].getIndex() == Field.TYPE.getIndex()) {
				// Stores the Type name that load parses with valueOf; type must not be null here.
				value = agency.getType().toString();
			} else if (Field.values()[x].getIndex() == Field.PHONE.getIndex()) {
				value = agency.getPhone();
			} else if (Field.values()[x].getIndex() == Field.COMMENTS.getIndex()) {
				value = agency.getComments();
			}
			ContentValues values = new ContentValues();
			values.put(Column.PROFILE_ID.toString(), String.valueOf(this.profile.getId()));
			values.put(Column.SECTION.toString(), Personal.Section.HEALTHCARE_PROVIDER.getIndex());
			values.put(Column.FIELDSET.toString(), agency.getId());
			values.put(Column.FIELD.toString(), Field.values()[x].getIndex());
			values.put(Column.VALUE.toString(), value);
			contentResolver.insert(PersonalProvider.PersonalTable.CONTENT_URI, values);
		}
		agency.setStatus(Status.SAVED);
	}
	
	/**
	 * Removes every row of this agency's fieldset; the agency's status is left unchanged and its
	 * id becomes -1, as it has no rows now.
	 */
	private void delete(Agency agency){
		StringBuilder clause = new StringBuilder();
		
		clause.append(PersonalProvider.PersonalTable.Column.PROFILE_ID.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.SECTION.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.FIELDSET.toString()).append("=?");
		
		String[] selectionArgs = new String[]{
			String.valueOf(this.profile.getId()),
			String.valueOf(Section.HEALTHCARE_PROVIDER.getIndex()),
			String.valueOf(agency.getId())};
		
		// Selecting by fieldset removes all four of the agency's rows in one call.
		contentResolver.delete(PersonalProvider.PersonalTable.CONTENT_URI, clause.toString(), selectionArgs);
		agency.setId(-1);
	}
	
	/**
	 * Rewrites VALUE in each of the agency's four rows, matched by profile, section, fieldset (the
	 * agency id) and field. The agency must already have rows, so it has to have been loaded or
	 * inserted first.
	 */
	private void update(Agency agency){
		StringBuilder clause = new StringBuilder();
		
		clause.append(PersonalProvider.PersonalTable.Column.PROFILE_ID.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.SECTION.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.FIELDSET.toString()).append("=?");
		clause.append(" AND ");
		clause.append(PersonalProvider.PersonalTable.Column.FIELD.toString()).append("=?");
		
		String[] selectionArgs = new String[4];
		//These values are the same for all invocations of update, so set them now outside of the loop
		selectionArgs[0] = String.valueOf(this.profile.getId());
		selectionArgs[1] = String.valueOf(Section.HEALTHCARE_PROVIDER.getIndex());
		selectionArgs[2] = String.valueOf(agency.getId());
		
		for(int x = 0; x < Field.values().length; x++) {
			// Only this slot changes between passes, from "0" to "3" over the four fields.
			selectionArgs[3] = String.valueOf(Field.values()[x].getIndex());
			
			String value = null;
			if (Field.values()[x].getIndex() == Field.NAME.getIndex()) {
				value = agency.getName();
			} else if (Field.values()[x].getIndex() == Field.TYPE.getIndex()) {
				value = agency.getType().toString();
			} else if (Field.values()[x].getIndex() == Field.PHONE.getIndex()) {
				value = agency.getPhone();
			} else if (Field.values()[x].getIndex() == Field.COMMENTS.getIndex()) {
				value = agency.getComments();
			}
		
			ContentValues contentValues = new ContentValues();
			contentValues.put(Column.VALUE.toString(), value);
			contentResolver.update(PersonalProvider.PersonalTable.CONTENT_URI, contentValues, clause.toString(), selectionArgs);
		}
		// Marked SAVED so the next save skips the agency until its status is changed again.
		agency.setStatus(Status.SAVED);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the list size and each Agency through its writeToParcel, agencies marked DELETED
		// included; status, profile and resolver are not written.
		dest.writeTypedList(agencies);
	}
}
