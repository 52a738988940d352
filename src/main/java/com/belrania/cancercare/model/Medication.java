/*
 * Holds one medication record of a profile and keeps it in step with the medications content
 * provider through a small status machine. A new object with id 0 is stamped with the current time
 * and marked NEW; one built with a stored id is marked SAVED and filled by load. Callers mark it
 * CHANGED or DELETED through setStatus, and save then inserts, updates or deletes the row and
 * moves the status on. setDate keeps the date as both milliseconds and a yyyy-MM-dd string.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.MedicationProvider.Medications;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Medication implements Parcelable {

  /**
   * Tracks what save must do: NEW inserts, CHANGED updates, DELETED deletes and SAVED does
   * nothing. The setters never change it, so an edit is only written after setStatus(CHANGED).
   */
  public enum Status {
    NEW, DELETED, CHANGED, SAVED
  };

  public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {

    @Override
    public Medication createFromParcel(Parcel in) {
      return new Medication(in);
    }

    @Override
    public Medication[] newArray(int size) {
      return new Medication[size];
    }
  };
  /**
   * Row id in the provider. 0 means not yet stored, and insert replaces it with the id from the
   * returned URI.
   */
  private int id;
  private Profile profile;
  private int eventId;
  /**
   * time is the stored date in milliseconds and date is its yyyy-MM-dd text. setDate keeps the two
   * in step, and dateChanged records that a nonzero time was replaced by a different one.
   */
  private long time;
  private String date;
  private boolean dateChanged;
  private String name;
  private String unit;
  private String dosage;
  private String reason;
  private String doctor;
  private String pharmacy;
  private boolean finished;
  private ContentResolver contentResolver;
  private Status status;
  /**
   * Only set and read through its accessors; save and load do not use it.
   */
  private boolean linkToEvent;

  public Medication(int id, Profile profile, ContentResolver contentResolver) {
    this.id = id;
    this.profile = profile;
    this.contentResolver = contentResolver;

    linkToEvent = false;
    // With id 0 the time starts at now, and because time is still 0, setDate does not mark
    // dateChanged. A nonzero id reads nothing here, so load must follow before the fields hold the
    // stored row.
    if (id == 0) {
      setDate(System.currentTimeMillis());
      status = Status.NEW;
    } else {
      status = Status.SAVED;
    }
  }

  public void save() {
    switch (status) {
    case NEW:
      // A successful insert leaves the status SAVED with the new id, so a second save does
      // nothing.
      status = Status.SAVED;
      insert();
      break;
    case DELETED:
      delete();
      // The status stays DELETED, so a further save issues the delete again.
      status = Status.DELETED;
      break;
    case CHANGED:
      update();
      status = Status.SAVED;
      break;
    default:
      break;
    }
  }

  public void load() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(Medications.CONTENT_URI,
          Medications.FULL_PROJECTION,
          Medications.Column._ID.toString() + "=?", new String[] { String.valueOf(id) },
          Medications.DEFAULT_SORT_ORDER);
      // Only the first matching row is read. With no row the fields keep their values, but status
      // is still set to SAVED below. A freshly built object has time 0, so the setDate call here
      // does not mark dateChanged.
      if (cursor.moveToNext()) {
        int eventId = cursor.getInt(cursor.getColumnIndexOrThrow(
            Medications.Column.EVENT_ID.toString()));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow(
            Medications.Column.DATE.toString()));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.NAME.toString()));
        String unit = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.UNIT.toString()));
        String dosage = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.DOSAGE.toString()));
        String reason = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.REASON.toString()));
        String doctor = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.DOCTOR.toString()));
        String pharmacy = cursor.getString(cursor.getColumnIndexOrThrow(
            Medications.Column.PHARMACY.toString()));
        int finished = cursor.getInt(cursor.getColumnIndexOrThrow(
            Medications.Column.FINISHED.toString()));

        setEventId(eventId);
        setDate(date);
        setName(name);
        setUnit(unit);
        setDosage(dosage);
        setReason(reason);
        setDoctor(doctor);
        setPharmacy(pharmacy);
        // Any nonzero stored value counts as finished.
        setFinished(finished == 0 ? false : true);
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    status = Status.SAVED;
  }

  private void update() {
    // The row is targeted by appending the id to the content URI, so no selection is passed;
    // profile id is not rewritten.
    Uri uri = Uri.withAppendedPath(Medications.CONTENT_URI, String.valueOf(id));
    ContentValues values = new ContentValues();
    values.put(Medications.Column.EVENT_ID.toString(), eventId);
    values.put(Medications.Column.DATE.toString(), time);
    values.put(Medications.Column.NAME.toString(), name);
    values.put(Medications.Column.UNIT.toString(), unit);
    values.put(Medications.Column.DOSAGE.toString(), dosage);
    values.put(Medications.Column.REASON.toString(), reason);
    values.put(Medications.Column.DOCTOR.toString(), doctor);
    values.put(Medications.Column.PHARMACY.toString(), pharmacy);
    values.put(Medications.Column.FINISHED.toString(), finished ? 1 : 0);
    contentResolver.update(uri, values, null, null);
  }

  private void delete() {
    Uri uri = Uri.withAppendedPath(Medications.CONTENT_URI, String.valueOf(id));
    contentResolver.delete(uri, null, null);
  }

  private void insert() {
    ContentValues values = new ContentValues();
    values.put(Medications.Column.PROFILE_ID.toString(), profile.getId());
    values.put(Medications.Column.EVENT_ID.toString(), eventId);
    values.put(Medications.Column.DATE.toString(), time);
    values.put(Medications.Column.NAME.toString(), name);
    values.put(Medications.Column.UNIT.toString(), unit);
    values.put(Medications.Column.DOSAGE.toString(), dosage);
    values.put(Medications.Column.REASON.toString(), reason);
    values.put(Medications.Column.DOCTOR.toString(), doctor);
    values.put(Medications.Column.PHARMACY.toString(), pharmacy);
    values.put(Medications.Column.FINISHED.toString(), finished ? 1 : 0);

    Uri uri = contentResolver.insert(Medications.CONTENT_URI, values);
    // The returned URI ends in the new row id, which parseId reads back; for example, a URI ending
    // in /42 gives id 42.
    id = (int) ContentUris.parseId(uri);
  }

  public String getDate() {
    return date;
  }

  public void setDate(long time) {
    // After setDate(1000), a call of setDate(2000) marks dateChanged. A first call from time 0, or
    // a repeat of the same time, does not mark it, and nothing here clears the flag.
    if (this.time != 0 && this.time != time) {
      dateChanged = true;
    }
    this.time = time;
    this.date = format(time);
  }

  /**
   * Uses the default time zone and locale, so the same instant can give a different day on another
   * device: time 0 gives 1970-01-01 in UTC but 1969-12-31 in a zone behind UTC.
   */
  public static String format(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    String format = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(cal.getTime());
  }
  
  public long getTimestamp() {
    return time;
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
    // The write order must match the read order in Medication(Parcel). status, contentResolver,
    // dateChanged and linkToEvent are not written; status is rebuilt from id on reading.
    dest.writeInt(id);
    dest.writeParcelable(profile, 0);
    dest.writeInt(eventId);
    dest.writeLong(time);
    dest.writeString(date);
    dest.writeString(name);
    dest.writeString(unit);
    dest.writeString(dosage);
    dest.writeString(reason);
    dest.writeString(doctor);
    dest.writeString(pharmacy);
    dest.writeByte((byte) (finished ? 1 : 0));
  }

  /**
   * Reads fields in exactly the write order; contentResolver stays null, and dateChanged and
   * linkToEvent start false.
   */
  private Medication(Parcel in) {
    id = in.readInt();
    profile = in.readParcelable(Profile.class.getClassLoader());
    eventId = in.readInt();
    time = in.readLong();
    date = in.readString();
    name = in.readString();
    unit = in.readString();
    dosage = in.readString();
    reason = in.readString();
    doctor = in.readString();
    pharmacy = in.readString();
    // Only a byte of 1 reads as finished, which matches the 1 or 0 that writeToParcel writes.
    finished = in.readByte() == 1;
    status = id == 0 ? Status.NEW : Status.SAVED;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getDosage() {
    return dosage;
  }

  public void setDosage(String dosage) {
    this.dosage = dosage;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public String getDoctor() {
    return doctor;
  }

  public void setDoctor(String doctor) {
    this.doctor = doctor;
  }

  public String getPharmacy() {
    return pharmacy;
  }

  public void setPharmacy(String pharmacy) {
    this.pharmacy = pharmacy;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public int getEventId() {
    return eventId;
  }

  public void setEventId(int eventId) {
    this.eventId = eventId;
  }

  public void setLinkToEvent(boolean linkToEvent) {
    this.linkToEvent = linkToEvent;
  }

  public boolean isLinkToEvent() {
    return this.linkToEvent;
  }

  public boolean isDateChanged() {
    return dateChanged;
  }
}
