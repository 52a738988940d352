/*
 * Keeps the chronic-disease entries of one profile and mirrors them to the personal content
 * provider. In the provider, each disease is a fieldset of rows, one row per Field, keyed by
 * profile id and the CHRONIC_DISEASE section. load() reads those rows and groups them into Disease
 * objects by fieldset. Callers add entries or mark them, and save() then inserts, deletes or
 * updates each one according to its Status. Every query uses the profile and resolver given to the
 * public constructor, so an instance rebuilt from a Parcel carries its list but has neither.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider.PersonalTable;

import java.util.ArrayList;
import java.util.List;

public class TreatedDiseases implements Parcelable {
	private Profile profile;
	private List<Disease> diseases;
	private ContentResolver contentResolver;

	public final static String[] KNOWN_DISEASES = { "Diabetes",
			"High Blood Pressure", "Heart Disease", "Heart Attacks",
			"High Cholesterol", "Asthma/Breathing Problems", "Arthritis",
			"Cancer" };

	/**
	 * The index of each constant is the value stored in the FIELD column, and insert and update
	 * write one row per constant in declaration order.
	 */
	public static enum Field {
		NAME(0), COMMENTS(1);
		private final int index;

		private Field(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Drives save(): NEW entries are inserted, DELETED ones removed and CHANGED ones rewritten,
	 * while SAVED entries are left alone.
	 */
	public static enum Status {
		NEW, DELETED, CHANGED, SAVED;
	}

	/**
	 * An inner class, so every Disease belongs to a TreatedDiseases instance; its id is the
	 * fieldset number shared by all of its rows.
	 */
	public class Disease implements Parcelable {
		private int id;
		private String name;
		private String comments;
		private Status status;

		/**
		 * For rows already stored: the id is their fieldset, and nothing needs saving.
		 */
		public Disease(int id) {
			this.id = id;
			status = Status.SAVED;
		}

		/**
		 * For an entry not yet stored: the id is -1 until insert assigns the next free fieldset.
		 */
		public Disease() {
			this.id = -1;
			status = Status.NEW;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the comments
		 */
		public String getComments() {
			return comments;
		}

		/**
		 * @param comments
		 *            the comments to set
		 */
		public void setComments(String comments) {
			this.comments = comments;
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

		/**
		 * Status is not written; the private constructor of the outer class rebuilds it from the
		 * id, so a CHANGED or DELETED mark does not survive a Parcel.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
			dest.writeString(comments);
		}
	}

	public TreatedDiseases(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
		diseases = new ArrayList<TreatedDiseases.Disease>();
	}

	/**
	 * @return the diseases
	 */
	public List<Disease> getDiseases() {
		return diseases;
	}

	/**
	 * The new entry exists only in memory with status NEW and reaches the provider on the next
	 * save().
	 */
	public Disease addDisease(String name) {
		Disease disease = new Disease();
		disease.setName(name);
		diseases.add(disease);
		return disease;
	}

	/**
	 * SAVED matches no case and makes no call; deleted entries stay in the list with their new id.
	 */
	public void save() {
		for (Disease disease : diseases) {
			Status change = disease.status();
			switch (change) {
			case NEW:
				insert(disease);
				break;
			case DELETED:
				delete(disease);
				break;
			case CHANGED:
				update(disease);
				break;
			}
		}
	}

	/**
	 * Does not clear the list first: each row is matched to an entry by fieldset id, so loading
	 * twice fills the same objects instead of adding duplicates.
	 */
	public void load() {
		Cursor cursor = null;
		try {
			StringBuilder selection = new StringBuilder();
			selection.append(PersonalTable.Column.PROFILE_ID.toString()
					+ "=? AND " + PersonalTable.Column.SECTION + "=?");
			String profileId = String.valueOf(profile.getId());
			String section = String.valueOf(Personal.Section.CHRONIC_DISEASE
					.getIndex());
			cursor = contentResolver.query(PersonalTable.CONTENT_URI,
					PersonalTable.FULL_PROJECTION, selection.toString(),
					new String[] { profileId, section },
					PersonalTable.DEFAULT_SORT_ORDER);
			// Each row holds one field of one disease, e.g. fieldset 2 with field 1 sets the
			// comments of the entry with id 2, and the first row seen for fieldset 2 creates that
			// entry.
			while (cursor.moveToNext()) {
				int idValue = cursor.getInt(cursor
						.getColumnIndexOrThrow(PersonalTable.Column.FIELDSET
								.toString()));
				Disease disease = null;
				for (Disease item : diseases) {
					if (item.getId() == idValue) {
						disease = item;
						break;
					}
				}
				if (disease == null) {
					disease = new Disease(idValue);
					diseases.add(disease);
				}
				idValue = cursor.getInt(cursor
						.getColumnIndexOrThrow(PersonalTable.Column.FIELD
								.toString()));
				String value = cursor.getString(cursor
						.getColumnIndexOrThrow(PersonalTable.Column.VALUE
								.toString()));
				// A field number other than NAME or COMMENTS still creates the entry but sets
				// nothing on it.
				if (idValue == Field.NAME.getIndex()) {
					disease.setName(value);
				} else if (idValue == Field.COMMENTS.getIndex()) {
					disease.setComments(value);
				}
			}
		} finally {
			// Closed in finally so an exception from a column lookup does not leave the cursor
			// open.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void insert(Disease disease) {
		Cursor cursor = null;
		int fieldSetId = 0;
		try {
			// The next fieldset is one above the largest already stored for this profile and
			// section, e.g. a maximum of 3 gives 4; because each insert writes its rows before the
			// next one queries, two NEW entries in one save() get consecutive fieldsets.
			cursor = contentResolver
					.query(PersonalTable.CONTENT_URI,
							new String[] { "MAX("
									+ PersonalTable.Column.FIELDSET.toString()
									+ ") AS MAX_FIELDSET" },
							PersonalTable.Column.PROFILE_ID.toString()
									+ "=? AND "
									+ PersonalTable.Column.SECTION.toString()
									+ "=?",
							new String[] {
									String.valueOf(profile.getId()),
									String.valueOf(Personal.Section.CHRONIC_DISEASE
											.getIndex()) }, null);
			if (cursor.moveToFirst()) {
				fieldSetId = cursor.getInt(cursor
						.getColumnIndexOrThrow("MAX_FIELDSET")) + 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Must be set before the loop, since every row carries it as FIELDSET.
		disease.setId(fieldSetId);
		// One row per Field; a null name or comment is stored as a null VALUE.
		for (int x = 0; x < Field.values().length; x++) {
			int field = Field.values()[x].getIndex();
			String value = null;
			if (field == Field.NAME.getIndex()) {
				value = disease.getName();
			} else if (field == Field.COMMENTS.getIndex()) {
				value = disease.getComments();
			}
			ContentValues values = new ContentValues();
			values.put(PersonalTable.Column.PROFILE_ID.toString(),
					String.valueOf(profile.getId()));
			values.put(PersonalTable.Column.SECTION.toString(),
					Personal.Section.CHRONIC_DISEASE.getIndex());
			values.put(PersonalTable.Column.FIELDSET.toString(),
					disease.getId());
			values.put(PersonalTable.Column.FIELD.toString(), Field.values()[x]
					.getIndex());
			values.put(PersonalTable.Column.VALUE.toString(), value);
			contentResolver.insert(PersonalTable.CONTENT_URI, values);
		}
		disease.setStatus(Status.SAVED);
	}

	/**
	 * Removes every field row of this disease's fieldset in one call. The id becomes -1, so a
	 * later save() cannot delete a new disease given the freed fieldset.
	 */
	private void delete(Disease disease) {
		StringBuilder where = new StringBuilder();
		where.append(PersonalTable.Column.PROFILE_ID + "=?");
		where.append(" AND ");
		where.append(PersonalTable.Column.SECTION + "=?");
		where.append(" AND ");
		where.append(PersonalTable.Column.FIELDSET + "=?");
		String[] args = new String[] { String.valueOf(profile.getId()),
				String.valueOf(Personal.Section.CHRONIC_DISEASE.getIndex()),
				String.valueOf(disease.getId()) };
		contentResolver.delete(PersonalTable.CONTENT_URI, where.toString(),
				args);
		disease.setId(-1);
	}

	/**
	 * Rewrites the rows that insert created, one update per Field, each matched by profile,
	 * section, fieldset and field number.
	 */
	private void update(Disease disease) {
		StringBuilder where = new StringBuilder();
		where.append(PersonalTable.Column.PROFILE_ID + "=?");
		where.append(" AND ");
		where.append(PersonalTable.Column.SECTION + "=?");
		where.append(" AND ");
		where.append(PersonalTable.Column.FIELDSET + "=?");
		where.append(" AND ");
		where.append(PersonalTable.Column.FIELD + "=?");
		String[] args = new String[] { String.valueOf(profile.getId()),
				String.valueOf(Personal.Section.CHRONIC_DISEASE.getIndex()),
				String.valueOf(disease.getId()), "" };
		// The fourth argument is replaced on each pass, so the same where clause targets NAME on
		// the first pass and COMMENTS on the second.
		for (int x = 0; x < Field.values().length; x++) {
			int field = Field.values()[x].getIndex();
			args[3] = String.valueOf(field);
			String value = null;
			if (field == Field.NAME.getIndex()) {
				value = disease.getName();
			} else if (field == Field.COMMENTS.getIndex()) {
				value = disease.getComments();
			}
			ContentValues values = new ContentValues();
			values.put(PersonalTable.Column.VALUE.toString(), value);
			contentResolver.update(PersonalTable.CONTENT_URI, values,
					where.toString(), args);
		}
		disease.setStatus(Status.SAVED);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each entry is written by its own writeToParcel, in list order.
		dest.writeTypedList(diseases);
	}

	public static final Parcelable.Creator<TreatedDiseases> CREATOR = new Parcelable.Creator<TreatedDiseases>() {
		public TreatedDiseases createFromParcel(Parcel in) {
			return new TreatedDiseases(in);
		}

		public TreatedDiseases[] newArray(int size) {
			return new TreatedDiseases[size];
		}
	};

	/**
	 * Profile and resolver stay null. Disease, an inner class, can hold no CREATOR, so each one is
	 * read here in the order it wrote itself, its status rebuilt from the id as its constructors do.
	 */
	private TreatedDiseases(Parcel in) {
		diseases = new ArrayList<TreatedDiseases.Disease>();
		in.readTypedList(diseases, new Parcelable.Creator<Disease>() {
			public Disease createFromParcel(Parcel source) {
				int id = source.readInt();
				Disease disease = id == -1 ? new Disease() : new Disease(id);
				disease.setName(source.readString());
				disease.setComments(source.readString());
				return disease;
			}

			public Disease[] newArray(int size) {
				return new Disease[size];
			}
		});
	}
}
