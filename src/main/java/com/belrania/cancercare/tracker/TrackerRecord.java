/*
 * Holds one tracker entry for a profile (component, timestamp, note and field points) and moves it
 * between the content providers and a Parcel. A Status value decides what save() does: NEW inserts
 * the record and then its points, CHANGED updates the record and any unsaved points, DELETED
 * removes the record and its points, and SAVED does nothing. Callers choose the status through
 * setStatus before calling save(). load() reads an existing row and its points and marks the
 * record SAVED. getDetail and the static format methods build the display text.
 */
package com.belrania.cancercare.tracker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.provider.FieldPointProvider;
import com.belrania.cancercare.provider.TrackerRecordProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrackerRecord implements Parcelable {

	public static final Parcelable.Creator<TrackerRecord> CREATOR = new Parcelable.Creator<TrackerRecord>() {
		public TrackerRecord createFromParcel(Parcel in) {
			return new TrackerRecord(in);
		}

		public TrackerRecord[] newArray(int size) {
			return new TrackerRecord[size];
		}
	};

	public enum Status {
		NEW, DELETED, CHANGED, SAVED;
	};

	private int id;
	private int eventId;
	private Profile profile;
	private TrackerComponent component;
	private long time;
	private String date;
	private String note;
	private Status status;
	private List<FieldPoint> points;

	private ContentResolver contentResolver;
	private boolean dateChanged;
	private boolean linkToEvent;

	/**
	 * An id of 0 marks an unsaved record, which gets the current time and NEW status. Any other id
	 * is treated as stored, with only the id set until load() runs.
	 */
	public TrackerRecord(int id, Profile profile, ContentResolver contentResolver) {
		this.id = id;
		this.profile = profile;
		this.contentResolver = contentResolver;
		linkToEvent = false;

		points = new ArrayList<FieldPoint>();
		if (id == 0) {
			setDate(System.currentTimeMillis());
			status = Status.NEW;
		} else {
			status =  Status.SAVED;
		}
	}

	public void load() {
		// Reads the record row first, then the points. loadPoints appends to the existing list
		// without clearing it.
		loadRecord();
		loadPoints();

		status = Status.SAVED;
	}

	public void save() {
		switch (status) {
		case NEW:
			// Status becomes SAVED before the inserts run. insertRecord must come first because it
			// assigns the id that insertPoints copies into every point.
			status = Status.SAVED;
			insertRecord();
			insertPoints();
			break;

		case DELETED:
			deleteRecord();
			deletePoints();
			status = Status.DELETED;
			break;

		case CHANGED:
			saveRecord();
			// Only points whose own status is not SAVED are written.
			savePoints();
			status = Status.SAVED;
			break;

		default:
			break;
		}
	}

	private void loadRecord() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					TrackerRecordProvider.Records.CONTENT_URI,
					TrackerRecordProvider.Records.FULL_PROJECTION,
					TrackerRecordProvider.Records.Column._ID.toString() + "=?",
					new String[] { String.valueOf(id) },
					TrackerRecordProvider.Records.DEFAULT_SORT_ORDER);

			// Only the first matching row is read. If none matches, the fields keep their values
			// and load still marks the record SAVED.
			if (cursor.moveToNext()) {
				long time = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column.DATE
										.toString()));

				int componentId = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column.COMPONENT_ID
										.toString()));

				String note = cursor
						.getString(cursor
								.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column.NOTE
										.toString()));

				setDate(time);
				setNote(note);

				// The component object comes from the factory by its stored id, not from the row
				// itself.
				TrackerComponent component = TrackerComponentFactory.findById(componentId);
				setComponent(component);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadPoints() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					FieldPointProvider.Points.CONTENT_URI,
					FieldPointProvider.Points.FULL_PROJECTION,
					FieldPointProvider.Points.Column.RECORD_ID + "=?",
					new String[] { String.valueOf(id) },
					null);

			while (cursor.moveToNext()) {
				int pointId = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(FieldPointProvider.Points.Column._ID.toString()));
				int fieldId = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(FieldPointProvider.Points.Column.FIELD_ID.toString()));
				double value = cursor
						.getDouble(cursor
								.getColumnIndexOrThrow(FieldPointProvider.Points.Column.VALUE.toString()));

				TrackerField field = TrackerFieldFactory.findById(fieldId);

				FieldPoint fieldPoint = new FieldPoint(pointId, contentResolver);
				fieldPoint.setRecordId(id);
				fieldPoint.setField(field);
				fieldPoint.setValue(value);

				points.add(fieldPoint);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void saveRecord() {
		Uri uri = Uri.withAppendedPath(
				TrackerRecordProvider.Records.CONTENT_URI, String.valueOf(id));

		ContentValues values = new ContentValues();
		values.put(TrackerRecordProvider.Records.Column.EVENT_ID.toString(), eventId);
		values.put(TrackerRecordProvider.Records.Column.COMPONENT_ID.toString(),
				component.getId());
		values.put(TrackerRecordProvider.Records.Column.DATE.toString(), time);
		values.put(TrackerRecordProvider.Records.Column.NOTE.toString(), note);

		// The update targets the row by appending the id to the URI, and it does not rewrite the
		// profile id.
		contentResolver.update(uri, values, null, null);
	}

	private void savePoints() {
		for (FieldPoint point : points) {
			if (point.status() != FieldPoint.Status.SAVED) {
				point.save();
			}
		}
	}

	private void deleteRecord() {
		Uri uri = Uri.withAppendedPath(
				TrackerRecordProvider.Records.CONTENT_URI, String.valueOf(id));

		contentResolver.delete(uri, null, null);
	}

	private void deletePoints() {
		// Points are removed in one call by their record id column rather than one by one.
		contentResolver.delete(
				FieldPointProvider.Points.CONTENT_URI,
				FieldPointProvider.Points.Column.RECORD_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	private void insertRecord() {
		ContentValues values = new ContentValues();
		values.put(TrackerRecordProvider.Records.Column.PROFILE_ID.toString(),
				profile.getId());
		values.put(TrackerRecordProvider.Records.Column.EVENT_ID.toString(), eventId);
		values.put(TrackerRecordProvider.Records.Column.COMPONENT_ID.toString(),
				component.getId());
		values.put(TrackerRecordProvider.Records.Column.DATE.toString(), time);
		values.put(TrackerRecordProvider.Records.Column.NOTE.toString(), note);

		Uri uri = contentResolver.insert(TrackerRecordProvider.Records.CONTENT_URI,
				values);

		// The new row id is parsed from the returned URI and replaces the 0 id.
		id = (int) ContentUris.parseId(uri);
	}

	private void insertPoints() {
		for (FieldPoint point : points) {
			point.setRecordId(id);
			point.save();
		}
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(long time) {
		// The first assignment away from the initial 0 does not count as a change. A new record
		// set to now and later to a different time flags dateChanged, but load() on a stored
		// record sets the time from 0 without flagging.
		if (this.time != 0 && this.time != time) {
			dateChanged = true;
		}

		this.time = time;
		date = format(time);
	}

	public static String format(long time) {
    	Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // The pattern yields a year-month-day string, in the default time zone used by
        // Calendar.getInstance.
        String format =  "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(cal.getTime());
    }

	public long getTimestamp() {
		return time;
	}

	public String getNote() {
		return note;
	}
		
	/**
	 * Builds the note followed by a bracketed list of formatted points. For example, note "ok"
	 * with points weight (type 0, 70.5) and fever (type 1, value 1) gives "ok [weight:70.5,
	 * fever]".
	 */
	public String getDetail() {
		StringBuilder buffer = new StringBuilder();
		if (points.size() > 0) {
			buffer.append(" [");
			for (FieldPoint point : points) {
				String pointDetail = format(point.getField().getName(),
						point.getValue(), point.getField().getType());

				// A length above 2 means something already follows " [", so a comma goes in only
				// between non-empty entries. An unchecked type-1 point adds nothing.
				if (buffer.length() > 2 && pointDetail.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(pointDetail);
			}
			buffer.append("]");
		}

		String detail = (note != null && note.length() > 0) ? note : "";
		detail += (buffer != null && buffer.toString() != null) ? buffer
				.toString() : "";

		return detail;
	}

	// type 0 shows the value, type 1 shows the name only when checked
	public static String format(String name, double d, int type) {
		String result = "";

		switch (type) {
		case 0:
			result = name + ":";
			// An integral value prints without decimals, so 3.0 becomes "name:3" while 2.5 stays
			// "name:2.5".
			result += (d == (int) d) ? String.format("%d", (int) d) : String
					.format("%s", d);
			break;

		case 1:
			result = d > 0 ? name : "";
			break;

		// Any other type yields an empty string.
		default:
			break;
		}

		return result;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return this.status;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor. Status, dateChanged, linkToEvent and
		// the content resolver are not written, so a record read back from a parcel has no
		// resolver.
		dest.writeInt(id);
		dest.writeInt(eventId);
		dest.writeParcelable(profile, 0);
		dest.writeParcelable(component, 0);
		dest.writeLong(time);
		dest.writeString(date);
		dest.writeString(note);
		dest.writeTypedList(points);
	}

	private TrackerRecord(Parcel in) {
		id = in.readInt();
		eventId = in.readInt();
		profile = in.readParcelable(Profile.class.getClassLoader());
		component = in.readParcelable(TrackerComponent.class.getClassLoader());
		time = in.readLong();
		date = in.readString();
		note = in.readString();

		// Status is rebuilt from the id rather than read, so a CHANGED or DELETED state is lost
		// after parcelling.
		if (id == 0) {
			status = Status.NEW;
		} else {
			status = Status.SAVED;
		}

		points = new ArrayList<FieldPoint>();
		in.readTypedList(points, FieldPoint.CREATOR);
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setLinkToEvent(boolean b) {
		this.linkToEvent = b;
	}

	public boolean isLinkToEvent() {
		return linkToEvent;
	}

	public boolean isDateChanged() {
		return dateChanged;
	}

	public TrackerComponent getComponent() {
		return component;
	}

	public void setComponent(TrackerComponent component) {
		this.component = component;
	}

	public List<FieldPoint> getPoints() {
		return points;
	}

	public void setPoints(List<FieldPoint> points) {
		this.points = points;
	}

	public FieldPoint addNewPoint(TrackerField field) {
		// A new point has id 0 and value 0 and takes the record's current id. For a NEW record
		// that id is 0 until insertPoints overwrites it.
		FieldPoint point = new FieldPoint(0, contentResolver);
		point.setRecordId(id);
		point.setField(field);
		point.setValue(0);

		points.add(point);

		return point;
	}
}
