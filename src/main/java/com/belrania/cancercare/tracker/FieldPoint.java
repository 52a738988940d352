package com.belrania.cancercare.tracker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.FieldPointProvider;

/**
 * Holds one value of one field within one record. Its status decides whether save() inserts,
 * deletes or updates the row in FieldPointProvider.
 */
public class FieldPoint implements Parcelable  {
	
	public enum Status {
		NEW, DELETED, CHANGED, SAVED
	};

	private int id;
	private int recordId;
	private TrackerField field;
	private double value;
	private ContentResolver contentResolver;
	
	private Status status;
	
	public static final Parcelable.Creator<FieldPoint> CREATOR = new Parcelable.Creator<FieldPoint>() {
		
		public FieldPoint createFromParcel(Parcel in) {
			return new FieldPoint(in);
		}

		public FieldPoint[] newArray(int size) {
			return new FieldPoint[size];
		}
	};

	public FieldPoint(int id, ContentResolver contentResolver) {
		super();
		this.id = id;
		this.contentResolver = contentResolver;
		// An id of 0 means the point has not been stored yet. Any other id is treated as an
		// existing row.
		if (id==0) {
			this.status = Status.NEW;
		}
		else {
			this.status = Status.SAVED;
		}
	}

	/**
	 * Every branch ends with the status set to SAVED, so calling save() again without a status
	 * change writes nothing.
	 */
	public void save() {
		switch (status) {		
		case NEW:
			insert();
			break;
		case DELETED:
			delete();
			break;
		case CHANGED:
			update();
			break;
		default:
			break;
		}
		this.status = Status.SAVED;
	}
	
	private void update() {
		ContentValues contentValues = new ContentValues();
		// An update writes only the field id and the value. The record id of the row is left as it
		// was.
		contentValues.put(FieldPointProvider.Points.Column.FIELD_ID.toString(), field.getId());
		contentValues.put(FieldPointProvider.Points.Column.VALUE.toString(), this.value);
		Uri uri = Uri.withAppendedPath(FieldPointProvider.Points.CONTENT_URI, String.valueOf(this.id));
		contentResolver.update( uri, contentValues, null, null);
	}

	private void insert() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FieldPointProvider.Points.Column.RECORD_ID.toString(), recordId);
		contentValues.put(FieldPointProvider.Points.Column.FIELD_ID.toString(), field.getId());
		contentValues.put(FieldPointProvider.Points.Column.VALUE.toString(), this.value);
		Uri uri = contentResolver.insert(FieldPointProvider.Points.CONTENT_URI, contentValues);
		// The new row id taken from the returned uri replaces 0. Later CHANGED or DELETED saves
		// then target this row. The long id is narrowed to int.
		this.id = (int)ContentUris.parseId(uri);
	}

	private void delete() {
		Uri uri = Uri.withAppendedPath(FieldPointProvider.Points.CONTENT_URI, String.valueOf(this.id));
		contentResolver.delete(uri, null, null);
	}

	public int getId() {
		return id;
	}

	public void setField(TrackerField field) {
		this.field = field;
	}

	public TrackerField getField() {
		return field;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Status status() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}


	public int describeContents() {
		return 0;
	}

	/**
	 * The write order (id, recordId, field, value) must match the private Parcel constructor.
	 * status and the resolver are not part of the parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(recordId);
		dest.writeParcelable(field, 0);
		dest.writeDouble(value);
	}

	private FieldPoint(Parcel in) {
		id = in.readInt();
		recordId = in.readInt();
		field = in.readParcelable(TrackerField.class.getClassLoader());
		value = in.readDouble();
	}

}
