/*
 * Holds one stored profile: its provider id, display name and active flag, with a status that
 * save() uses to choose between inserting, updating or deleting its row. A profile built with id 0
 * is NEW and gets its real id from the provider on insert. Any other id is taken as already stored
 * and is filled in by load(), which reads the active flag from the profiles table and the name
 * from the personal table's basic section. Only id, name and active travel through a parcel.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.ProfileProvider;

public class Profile implements Parcelable {
	public static enum Status {
		NEW, DELETED, CHANGED, SAVED
	};

	private ContentResolver contentResolver;
	private int id;
	private String name; // name is stored separately from id
	private Status status;
	private boolean active;

	public Profile(int id, ContentResolver contentResolver) {
		this.id = id;
		this.contentResolver = contentResolver;
		// The name defaults to this id-based label and is replaced only when load() finds a name
		// row.
		this.name = "Profile " + id;
		if (id == 0)
			status = Status.NEW;
		else
			status = Status.SAVED;
	}

	public void save() {
		// SAVED matches no case, so saving an unchanged profile does nothing.
		switch (status) {
		case NEW:
			status = Status.SAVED;
			insert();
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
	 * load profile information. The personal table also has a few profile
	 * information: Name
	 */
	public void load() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ProfileProvider.Profiles.CONTENT_URI,
					ProfileProvider.Profiles.FULL_PROJECTION, ProfileProvider.Profiles.Column._ID.toString()
							+ " = ?",
					new String[] { String.valueOf(id) },
					ProfileProvider.Profiles.DEFAULT_SORT_ORDER);
			// Only the first matching row is read; with no row, active keeps its current value.
			if (cursor.moveToNext()) {
				int active = cursor.getInt(cursor
						.getColumnIndexOrThrow(ProfileProvider.Profiles.Column.ACTIVE
								.toString()));
				this.setActive(active != 0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		try {
			// The cursor variable is reused after the first cursor was closed. Rows are limited to
			// this profile's BASIC section, and the loop stops at the first row whose field is
			// NAME; with none, the name keeps its default.
			cursor = contentResolver.query(
					PersonalProvider.PersonalTable.CONTENT_URI,
					PersonalProvider.PersonalTable.FULL_PROJECTION,
					PersonalProvider.PersonalTable.Column.PROFILE_ID.toString() + "=? AND "
							+ PersonalProvider.PersonalTable.Column.SECTION.toString() + "=?",
					new String[] { String.valueOf(id),
							String.valueOf(Personal.Section.BASIC.getIndex()) },
					PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);
			while (cursor.moveToNext()) {
				int field = cursor.getInt(cursor
						.getColumnIndexOrThrow(PersonalProvider.PersonalTable.Column.FIELD
								.toString()));
				String value = cursor.getString(cursor
						.getColumnIndexOrThrow(PersonalProvider.PersonalTable.Column.VALUE
								.toString()));
				if (field == PersonalBasic.Field.NAME.getIndex()) {
					this.setName(value);
					break;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// load() marks the profile SAVED whether or not any rows were found.
		status = Status.SAVED;
	}

	/**
	 * update profile information. This method currently only supports update
	 * the active column.
	 */
	private void update() {
		Uri uri = Uri.withAppendedPath(ProfileProvider.Profiles.CONTENT_URI, String.valueOf(id));
		ContentValues cv = new ContentValues();
		// Only the active flag is written, stored as 1 or 0.
		cv.put(ProfileProvider.Profiles.Column.ACTIVE.toString(), active ? 1 : 0);
		contentResolver.update(uri, cv, null, null);
	}

	/**
	 * delete profile information
	 */
	private void delete() {
		Uri uri = Uri.withAppendedPath(ProfileProvider.Profiles.CONTENT_URI, String.valueOf(id));
		contentResolver.delete(uri, null, null);
	}

	/**
	 * insert profile information
	 */
	private void insert() {
		ContentValues cv = new ContentValues();
		cv.put(ProfileProvider.Profiles.Column.ACTIVE.toString(), active ? 1 : 0);
		Uri uri = contentResolver.insert(ProfileProvider.Profiles.CONTENT_URI, cv);
		// The provider returns the new row's URI; its last path segment is the id, narrowed from
		// long to int.
		id = (int) ContentUris.parseId(uri);
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeByte((byte) (active ? 1 : 0));
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	/**
	 * Fields are read in the order writeToParcel wrote them. Status and resolver are not restored,
	 * so a profile rebuilt here has a null status until setStatus and a null resolver.
	 */
	private Profile(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.active = in.readByte() == 1;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		// Falls back to the id-based label when the name is null or empty; for example id 7 with
		// an empty name gives "Profile 7".
		if (name == null || name.length() == 0)
			return "Profile " + id;
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
