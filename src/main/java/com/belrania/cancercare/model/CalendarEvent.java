/*
 * Models one calendar entry of a profile and stores it through CalendarEventProvider. A Status
 * field lets save() choose between insert, update and delete. Types with hasChild set carry a
 * child record (BloodTest, Medication or TrackerRecord). loadChild finds that child by event id or
 * creates an unsaved one, and save() writes it after the event row so it can receive the event's
 * id and date. Photo URIs are stored as a JSON array of objects with a "uri" key. The class also
 * parcels itself without status or resolver, and offers static date formatting and same-day
 * checks.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.R;
import com.belrania.cancercare.provider.CalendarEventProvider;
import com.belrania.cancercare.provider.CalendarEventProvider.Events;
import com.belrania.cancercare.tracker.TrackerRecord;
import com.belrania.cancercare.tracker.TrackerRecordCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Parcelable {

	/**
	 * A new object gets NEW when its id is 0 and SAVED otherwise. Callers set CHANGED or DELETED
	 * before save() to have the row updated or removed.
	 */
	public enum Status {
		NEW, DELETED, CHANGED, SAVED
	};

	public enum Type {
		/**
		 * Each constant holds its stored index, a string and a drawable resource, whether the
		 * event owns a child record, and a sample subject. The TYPE column and the parcel hold the
		 * index, not the ordinal.
		 */
		APPOINTMENT(0, R.string.appointment, R.drawable.appointment, false, "See Dr. Jones"), TRACKER(1, R.string.diagnosis_treatment, R.drawable.red_cross, true, "Start treatment cycle 1"), FEELING(2, R.string.feeling, R.drawable.feeling, false, "Tired but no pain"), NOTE(3,
				R.string.note, R.drawable.note, false, "Started reading Kitchen Confidential"), ACTIVITY(4, R.string.activity, R.drawable.running, false, "Walk at the park"), BLOOD_TEST(5, R.string.blood_test, R.drawable.blood, true, ""), MEDICATION(6,
				R.string.medication, R.drawable.pill, true, "");

		public int getIndex() {
			return index;
		}

		public int getName() {
			return name;
		}

		public int getImage() {
			return image;
		}

		private final int index;
		private final int name;
		private final int image;
		private final boolean hasChild;
		private final String sampleSubject;

		Type(int index, int name, int image, boolean hasChild, String sampleSubject) {
			this.index = index;
			this.name = name;
			this.image = image;
			this.hasChild = hasChild;
			this.sampleSubject = sampleSubject;
		}

		/**
		 * Scans every constant for a matching index. An unknown index, such as the -1 written for
		 * a null type, returns null.
		 */
		public static Type typeOf(int index) {
			Type type = null;
			for (int i = 0; i < Type.values().length; i++) {
				if (Type.values()[i].getIndex() == index) {
					type = Type.values()[i];
				}
			}

			return type;
		}

		public boolean hasChild() {
			return hasChild;
		}

		public String getSampleSubject() {
			return sampleSubject;
		}
	}

	/**
	 * 0 means not yet stored. insert() replaces it with the id parsed from the URI of the new row.
	 */
	private int id;
	private final Profile profile;
	private long date;
	private Type type;
	private String subject;
	/**
	 * Cleared and refilled by setImageUris, and written to the PHOTOS column as JSON by
	 * toJsonArray.
	 */
	private List<Uri> imageUris;

	/**
	 * Written on insert and update. loadEvent does not read it back.
	 */
	private String description;
	/**
	 * The save paths cast this to BloodTest, Medication or TrackerRecord according to type, so its
	 * class must match the current type.
	 */
	private Parcelable child;

	private Status status;
	private final ContentResolver contentResolver;
	
	public Profile getProfile() {
		return profile;
	}

	/**
	 * Status follows from id alone; no row is read until load().
	 */
	public CalendarEvent(int id, Profile profile, ContentResolver contentResolver) {
		this.id = id;
		this.profile = profile;
		this.contentResolver = contentResolver;
		this.imageUris = new ArrayList<Uri>();

		if (id == 0) {
			status = Status.NEW;
		} else {
			status = Status.SAVED;
		}
	}

	/**
	 * NEW inserts the event before the child, so insertChild has the fresh id. DELETED removes the
	 * event row and then the child. CHANGED updates both. SAVED does nothing.
	 */
	public void save() {
		switch (status) {
		case NEW:
			status = Status.SAVED;
			insert();
			insertChild();
			break;
		case DELETED:
			delete();
			deleteChild();
			status = Status.DELETED;
			break;
		case CHANGED:
			update();
			updateChild();
			status = Status.SAVED;
			break;
		default:
			break;
		}
	}

	/**
	 * Needs id to be set. If no row matches, type keeps its value (null on a fresh object), and
	 * CalendarEventCollection.load(int) uses that to report absence.
	 */
	public void load() {
		// load the main object
		loadEvent();

		// then the child object specific to the event type
		loadChild();
	}

	private void loadEvent() {
		Cursor cursor = null;
		try {
			// Filters on both profile and id, so an id that belongs to another profile finds no
			// row and the fields keep their current values.
			cursor = contentResolver.query(CalendarEventProvider.Events.CONTENT_URI, 
					CalendarEventProvider.Events.FULL_PROJECTION, 
					CalendarEventProvider.Events.Column.PROFILE_ID.toString() + "=? AND " + CalendarEventProvider.Events.Column._ID.toString() + "=?", 
					new String[] { String.valueOf(profile.getId()), String.valueOf(id) }, 
					CalendarEventProvider.Events.DEFAULT_SORT_ORDER);
			if (cursor.moveToNext()) {
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(Events.Column.DATE.toString()));
				int typeIndex = cursor.getInt(cursor.getColumnIndexOrThrow(Events.Column.TYPE.toString()));
				String subject = cursor.getString(cursor.getColumnIndexOrThrow(Events.Column.SUBJECT.toString()));
				String photos = cursor.getString(cursor.getColumnIndexOrThrow(Events.Column.PHOTOS.toString()));

				this.setDate(date);
				// setType runs loadChild, so with load() the child is looked up twice. The date
				// must be set first because a newly created child copies it. A null from typeOf
				// makes loadChild return at once.
				this.setType(Type.typeOf(typeIndex));
				this.setSubject(subject);
				this.setImageUris(photos);

				status = Status.SAVED;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Looks up the record linked to this event id. If none exists, it builds an unsaved one (id 0)
	 * that takes the event's date and points at this event id. Either way the child is marked as
	 * linked and replaces any earlier child. For a NEW event the lookup uses event id 0.
	 */
	private void loadChild() {
		if (type == null || !type.hasChild)
			return;

		if (type == Type.BLOOD_TEST) {
			BloodTest bloodTest = BloodTestCollection.load(profile, this.id, contentResolver);
			if (bloodTest == null) {
				bloodTest = new BloodTest(0, this.profile, contentResolver);
				bloodTest.setDate(this.getDate());
				bloodTest.setEventId(this.id);
			}
			bloodTest.setLinkToEvent(true);
			setChild(bloodTest);

		} else if (type == Type.MEDICATION) {
			Medication medication = MedicationCollection.load(profile, this.id, contentResolver);
			if (medication == null) {
				medication = new Medication(0, this.profile, contentResolver);
				medication.setDate(this.getDate());
				medication.setEventId(this.id);
			}
			medication.setLinkToEvent(true);
			setChild(medication);

		} else if (type == Type.TRACKER) {
			// Tracker records follow the same find-or-create pattern as the two branches above.
			TrackerRecord trackerRecord = TrackerRecordCollection.load(profile, this.getId(), contentResolver);

			if (trackerRecord == null) {
				trackerRecord = new TrackerRecord(0, profile, contentResolver);
				trackerRecord.setDate(this.getDate());
				trackerRecord.setEventId(this.getId());
			}
			trackerRecord.setLinkToEvent(true);
			setChild(trackerRecord);
		}
	}

	private void update() {
		// Addresses the row by appending id to the content URI and rewrites every editable column,
		// not just changed ones. type must be non-null here, or getIndex throws.
		Uri uri = Uri.withAppendedPath(CalendarEventProvider.Events.CONTENT_URI, String.valueOf(id));
		ContentValues values = new ContentValues();
		values.put(Events.Column.DATE.toString(), date);
		values.put(Events.Column.TYPE.toString(), type.getIndex());
		values.put(Events.Column.SUBJECT.toString(), subject);
		values.put(Events.Column.DESCRIPTION.toString(), description);
		values.put(Events.Column.PHOTOS.toString(), toJsonArray(imageUris).toString());

		// update
		contentResolver.update(uri, values, null, null);
	}

	private void delete() {
		// Removes only the event row; deleteChild handles the linked record.
		Uri uri = Uri.withAppendedPath(CalendarEventProvider.Events.CONTENT_URI, String.valueOf(id));

		// delete
		contentResolver.delete(uri, null, null);
	}

	private void insert() {
		// A missing type defaults to NOTE, which has no child, so the following insertChild
		// returns at once.
		if (type == null) {
			type = Type.NOTE;
		}

		ContentValues values = new ContentValues();
		values.put(Events.Column.PROFILE_ID.toString(), profile.getId());
		values.put(Events.Column.DATE.toString(), date);
		values.put(Events.Column.TYPE.toString(), type.getIndex());
		values.put(Events.Column.SUBJECT.toString(), subject);
		values.put(Events.Column.DESCRIPTION.toString(), description);
		values.put(Events.Column.PHOTOS.toString(), toJsonArray(imageUris).toString());

		// insert
		Uri uri = contentResolver.insert(CalendarEventProvider.Events.CONTENT_URI, values);
		// parseId reads the trailing number of the returned URI, so a URI ending in /42 gives id
		// 42.
		id = (int) ContentUris.parseId(uri);
	}

	/**
	 * The child gets its event id only now, because the event has no id before insert(), and the
	 * event's date, which may have changed since setType(). It is marked CHANGED rather than NEW.
	 */
	private void insertChild() {
		if (type == null || !type.hasChild)
			return;

		if (child != null) {

			if (type == Type.BLOOD_TEST) {
				BloodTest bloodTest = (BloodTest) child;
				bloodTest.setEventId(id);
				bloodTest.setDate(date);
				bloodTest.setStatus(BloodTest.Status.CHANGED);
				bloodTest.save();

			} else if (type == Type.MEDICATION) {
				Medication medication = (Medication) child;
				medication.setEventId(id);
				medication.setDate(date);
				medication.setStatus(Medication.Status.CHANGED);
				medication.save();

			} else if (type == Type.TRACKER) {
				TrackerRecord trackerRecord = (TrackerRecord) child;
				trackerRecord.setEventId(id);
				trackerRecord.setDate(date);
				trackerRecord.setStatus(TrackerRecord.Status.CHANGED);

				// A tracker record without a component is skipped here, whereas updateChild saves
				// it regardless.
				if (trackerRecord.getComponent() != null) {
					trackerRecord.save();
				}
			}
		}
	}

	/**
	 * Repeats insertChild's steps, re-sending the event id and date so that an edited event date
	 * reaches the child.
	 */
	private void updateChild() {
		if (type == null || !type.hasChild)
			return;

		if (child != null) {

			if (type == Type.BLOOD_TEST) {
				BloodTest bloodTest = (BloodTest) child;
				bloodTest.setEventId(id);
				bloodTest.setDate(date);
				bloodTest.setStatus(BloodTest.Status.CHANGED);
				bloodTest.save();

			} else if (type == Type.MEDICATION) {
				Medication medication = (Medication) child;
				medication.setEventId(id);
				medication.setDate(date);
				medication.setStatus(Medication.Status.CHANGED);
				medication.save();

			} else if (type == Type.TRACKER) {
				TrackerRecord trackerRecord = (TrackerRecord) child;
				trackerRecord.setEventId(id);
				trackerRecord.setDate(date);
				trackerRecord.setStatus(TrackerRecord.Status.CHANGED);
				trackerRecord.save();
			}
		}
	}

	/**
	 * Marks the child DELETED and saves it, so the child's own save() decides what DELETED does.
	 */
	private void deleteChild() {
		if (type == null || !type.hasChild)
			return;

		if (child != null) {

			if (type == Type.BLOOD_TEST) {
				BloodTest bloodTest = (BloodTest) child;
				bloodTest.setStatus(BloodTest.Status.DELETED);
				bloodTest.save();

			} else if (type == Type.MEDICATION) {
				Medication medication = (Medication) child;
				medication.setStatus(Medication.Status.DELETED);
				medication.save();

			} else if (type == Type.TRACKER) {
				TrackerRecord trackerRecord = (TrackerRecord) child;
				trackerRecord.setStatus(TrackerRecord.Status.DELETED);
				trackerRecord.save();
			}
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * Does not touch status, so a NEW event given an id is still inserted by save().
	 */
	public void setId(int id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Changing the type reloads the child and drops any child set before. Set the id and date
	 * first, because a created child copies them.
	 */
	public void setType(Type type) {
		this.type = type;

		loadChild();
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Status status() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the parcel constructor. A null type is written as -1; status and
	 * the resolver are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeParcelable(profile, 0);
		dest.writeLong(date);
		// Type is written by its index, so the parcel constructor reads it back with typeOf.
		dest.writeInt(type == null ? -1 : type.getIndex());
		dest.writeString(subject);
		dest.writeTypedList(imageUris);
		dest.writeString(description);
		dest.writeParcelable(child, 0);
	}

	public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
		public CalendarEvent createFromParcel(Parcel in) {
			return new CalendarEvent(in);
		}

		public CalendarEvent[] newArray(int size) {
			return new CalendarEvent[size];
		}
	};

	/**
	 * Status is rebuilt from id, as in the public constructor; the resolver stays null.
	 */
	private CalendarEvent(Parcel in) {
		id = in.readInt();
		profile = in.readParcelable(Profile.class.getClassLoader());
		date = in.readLong();
		type = Type.typeOf(in.readInt());
		subject = in.readString();
		// The list is rebuilt from the typed list written by writeToParcel.
		imageUris = in.createTypedArrayList(Uri.CREATOR);
		description = in.readString();
		child = in.readParcelable(CalendarEvent.class.getClassLoader());
		status = id == 0 ? Status.NEW : Status.SAVED;
		// The resolver is final and null here, so load(), and save() in any status but SAVED,
		// cannot reach the provider from an unparcelled event.
		contentResolver = null;
	}

	public static String formatFullDate(long date) {
		return format(date, "EEEE, yyyy-MM-dd");
	}

	public static String formatDate(long date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String formatTime(long date) {
		return format(date, "HH:mm");
	}

	public static String formatDateTime(long date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Uses the default time zone and locale, creating a new SimpleDateFormat on each call.
	 */
	public static String format(long date, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Compares day of year and year in the default time zone, so two instants on the same local
	 * calendar day match whatever their hours.
	 */
	public static boolean isToday(long date) {
		boolean result = false;

		Calendar today = Calendar.getInstance();
		int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);

		Calendar otherDate = Calendar.getInstance();
		otherDate.setTimeInMillis(date);
		int dateInQuestionDayOfYear = otherDate.get(Calendar.DAY_OF_YEAR);

		if (todayDayOfYear == dateInQuestionDayOfYear && today.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)) {
			result = true;
		}

		return result;
	}

	/**
	 * Matches when year, month and day of month agree in the default time zone, so the times of
	 * day are ignored.
	 */
	public static boolean sameDate(long date1, long date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(date2);

		return ((c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) && (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) && (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)));
	}

	public List<Uri> getImageUris() {
		return imageUris;
	}

	/**
	 * Expects an array of objects that each have a "uri" key, as toJsonArray writes. Null or empty
	 * input leaves the list empty. On a parse error, URIs read before the bad element are kept and
	 * the rest are dropped.
	 */
	public void setImageUris(String json) {
		imageUris.clear();

		if (json != null && json.length() > 0) {

			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(json);

				for (int i = 0; i < jsonArray.length(); i++) {
					String uriString = jsonArray.getJSONObject(i).getString("uri");
					imageUris.add(Uri.parse(uriString));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Emits one object per URI under the key "uri", in list order, so setImageUris can read the
	 * result back.
	 */
	public JSONArray toJsonArray(List<Uri> list) {
		JSONArray jsonArray = new JSONArray();

		for (Iterator<Uri> iterator = list.iterator(); iterator.hasNext();) {
			Uri uri = iterator.next();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("uri", uri.toString());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonArray;
	}

	public Parcelable getChild() {
		return child;
	}

	public void setChild(Parcelable child) {
		this.child = child;
	}

}
