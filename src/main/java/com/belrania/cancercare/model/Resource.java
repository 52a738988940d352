/*
 * Represents one stored resource entry: name, publisher, URL, description and score, plus a time
 * in epoch milliseconds and a month-year string derived from it. The status drives save(). NEW
 * inserts and takes the provider id, CHANGED rewrites every column, DELETED removes the row by id,
 * and SAVED does nothing. load() fills the fields from the row with this id. setDate and
 * setServerDate keep time and the display string in step. Everything but the status and the
 * resolver crosses a parcel.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.ResourceProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Resource implements Parcelable {
	public static enum Status {
		NEW, DELETED, CHANGED, SAVED
	};

	private ContentResolver contentResolver;
	private int id;
	/**
	 * Display form of time, always produced by format(); it is not written to the provider.
	 */
	private String date;
	private String name;
	private String publisher;
	private String url;
	private String description;
	private int score;
	/**
	 * Milliseconds since the epoch; this, not date, is the value stored in the DATE column.
	 */
	private long time;
	private Status status;

	/**
	 * The quoted 'Z' is matched as a literal letter; setServerDate parses in UTC, as the Z says.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Abbreviated month name followed by the year, in the default locale.
	 */
	private static final String SHORT_DATE_FORMAT = "MMM yyyy";

	public Resource(int id, ContentResolver contentResolver) {
		this.id = id;
		this.contentResolver = contentResolver;
		// Id 0 marks an entry not yet stored, so save() will insert it and replace the id with the
		// provider's.
		if (id == 0)
			status = Status.NEW;
		else
			status = Status.SAVED;
	}

	public void save() {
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

	public void load() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ResourceProvider.Resources.CONTENT_URI,
					ResourceProvider.Resources.FULL_PROJECTION, ResourceProvider.Resources.Column._ID.toString()
							+ " = ?",
					new String[] { String.valueOf(id) },
					ResourceProvider.Resources.DEFAULT_SORT_ORDER);
			// Only the first matching row is used; if none exists the fields keep their values,
			// but status still becomes SAVED below.
			if (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndexOrThrow(ResourceProvider.Resources.Column.DATE
						.toString()));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(ResourceProvider.Resources.Column.NAME
						.toString()));
				String publisher = cursor.getString(cursor
						.getColumnIndexOrThrow(ResourceProvider.Resources.Column.PUBLISHER.toString()));
				String url = cursor.getString(cursor.getColumnIndexOrThrow(ResourceProvider.Resources.Column.URL
						.toString()));
				String description = cursor.getString(cursor
						.getColumnIndexOrThrow(ResourceProvider.Resources.Column.DESCRIPTION.toString()));
				int score = cursor.getInt(cursor.getColumnIndexOrThrow(ResourceProvider.Resources.Column.SCORE
						.toString()));

				// setDate is used rather than assigning time alone, so the display date is derived
				// from the loaded time.
				setDate(time);
				setName(name);
				setPublisher(publisher);
				setUrl(url);
				setDescription(description);
				setScore(score);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		status = Status.SAVED;
	}

	private void update() {
		Uri uri = Uri.withAppendedPath(ResourceProvider.Resources.CONTENT_URI, String.valueOf(id));
		ContentValues cv = new ContentValues();
		// Update and insert write the same six columns, with time stored in DATE as a long.
		cv.put(ResourceProvider.Resources.Column.DATE.toString(), time);
		cv.put(ResourceProvider.Resources.Column.NAME.toString(), name);
		cv.put(ResourceProvider.Resources.Column.PUBLISHER.toString(), publisher);
		cv.put(ResourceProvider.Resources.Column.URL.toString(), url);
		cv.put(ResourceProvider.Resources.Column.DESCRIPTION.toString(), description);
		cv.put(ResourceProvider.Resources.Column.SCORE.toString(), score);
		contentResolver.update(uri, cv, null, null);
	}

	/**
	 * delete resource information
	 */
	private void delete() {
		Uri uri = Uri.withAppendedPath(ResourceProvider.Resources.CONTENT_URI, String.valueOf(id));
		contentResolver.delete(uri, null, null);
	}

	private void insert() {
		ContentValues cv = new ContentValues();
		cv.put(ResourceProvider.Resources.Column.DATE.toString(), time);
		cv.put(ResourceProvider.Resources.Column.NAME.toString(), name);
		cv.put(ResourceProvider.Resources.Column.PUBLISHER.toString(), publisher);
		cv.put(ResourceProvider.Resources.Column.URL.toString(), url);
		cv.put(ResourceProvider.Resources.Column.DESCRIPTION.toString(), description);
		cv.put(ResourceProvider.Resources.Column.SCORE.toString(), score);
		Uri uri = contentResolver.insert(ResourceProvider.Resources.CONTENT_URI, cv);
		// The new row id is parsed from the last segment of the returned URI and narrowed to int.
		id = (int) ContentUris.parseId(uri);
	}

	public String getDate() {
		return date;
	}

	public void setDate(long time) {
		this.time = time;
		this.date = format(time);
	}

	public void setServerDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// On a parse error the stack trace is printed and time keeps its previous value, so date
		// is re-derived from that earlier time.
		try {
			time = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.date = format(time);
	}

	/**
	 * Shared by setDate and setServerDate. The default time zone applies here, so near a month
	 * boundary the month shown can differ from the UTC month the server sent.
	 */
	public static String format(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE_FORMAT);
		return sdf.format(cal.getTime());
	}

	public long getTimestamp() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the parcel constructor. Status and the resolver are not carried.
		dest.writeInt(id);
		dest.writeLong(time);
		dest.writeString(date);
		dest.writeString(name);
		dest.writeString(publisher);
		dest.writeString(url);
		dest.writeString(description);
		dest.writeInt(score);
	}

	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		public Resource createFromParcel(Parcel in) {
			return new Resource(in);
		}

		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; status and resolver are not
	 * restored and remain null.
	 */
	private Resource(Parcel in) {
		this.id = in.readInt();
		this.time = in.readLong();
		this.date = in.readString();
		this.name = in.readString();
		this.publisher = in.readString();
		this.url = in.readString();
		this.description = in.readString();
		this.score = in.readInt();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return status;
	}
}
