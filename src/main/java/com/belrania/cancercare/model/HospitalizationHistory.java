/*
 * Holds a profile's hospital stays, each kept in the personal content provider as a group of rows
 * in the hospitalization section that share one fieldset number, with one row per Field. load
 * queries those rows and folds them into Stay objects by fieldset, setting the member that each
 * row's FIELD index names. save deletes the section's rows for the profile and writes them back
 * from the list. getStays returns the live list, so edits made through it are what save writes.
 * Parcel output is each stay's id, date, hospital and reason, in that order.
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

public class HospitalizationHistory implements Parcelable {
  
  /**
   * FIELD column values for a stay. save uses each index as a position in its values array, so the
   * indexes must stay 0, 1 and 2 in the order date, hospital, reason.
   */
  public enum Field {
    DATE(0),
    HOSPITAL(1),
    REASON(2);
    
    private final int index;
    
    private Field(int index) {
      this.index = index;
    }
    
    public int getIndex() {
      return index;
    }
  }
  
  /**
   * One stay, identified by the fieldset number that its rows share. date holds the number that
   * load parses from the VALUE text.
   */
  public class Stay implements Parcelable {
    private int id;
    private long date;
    private String hospital;
    private String reason;
    
    public Stay(int id) {
      this.id = id;
    }
    
    public int getId() {
      return id;
    }

    public long getDate() {
      return date;
    }

    public void setDate(long date) {
      this.date = date;
    }

    public String getHospital() {
      return hospital;
    }

    public void setHospital(String hospital) {
      this.hospital = hospital;
    }

    public String getReason() {
      return reason;
    }

    public void setReason(String reason) {
      this.reason = reason;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeLong(date);
      dest.writeString(hospital);
      dest.writeString(reason);
    }
  }
  
  private Profile profile;
  private ContentResolver contentResolver;
  private List<Stay> stays;
  
  public HospitalizationHistory(Profile profile, ContentResolver contentResolver) {
    this.profile = profile;
    this.contentResolver = contentResolver;
    stays = new ArrayList<Stay>();
  }
  
  public List<Stay> getStays() {
    return stays;
  }
  
  public void load() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(PersonalTable.CONTENT_URI, PersonalTable.FULL_PROJECTION,
          PersonalTable.Column.PROFILE_ID.toString() + "=? AND " +
          PersonalTable.Column.SECTION.toString() + "=?",
          new String[] { String.valueOf(profile.getId()),
              String.valueOf(Personal.Section.HOSPITALIZATION.getIndex()) },
          PersonalTable.DEFAULT_SORT_ORDER);
      // Each row carries one field of one stay, so the matching stay is looked up in the list
      // before a new one is added. Stays already in the list from an earlier call are reused and
      // overwritten rather than added again.
      while (cursor.moveToNext()) {
        int fieldsetId = cursor.getInt(cursor.getColumnIndexOrThrow(
            PersonalTable.Column.FIELDSET.toString()));
        Stay stay = null;
        for (Stay s : stays) {
          if (s.getId() == fieldsetId) {
            stay = s;
            break;
          }
        }
        if (stay == null) {
          stay = new Stay(fieldsetId);
          stays.add(stay);
        }
        // A FIELD value outside 0 to 2 is ignored. The date text must parse as a long; a null or
        // non-numeric value makes Long.valueOf throw NumberFormatException.
        int field = cursor.getInt(cursor.getColumnIndexOrThrow(PersonalTable.Column.FIELD.toString()));
        String value = cursor.getString(cursor.getColumnIndexOrThrow(PersonalTable.Column.VALUE.toString()));
        if (field == Field.DATE.getIndex()) {
          stay.setDate(Long.valueOf(value));
        } else if (field == Field.HOSPITAL.getIndex()) {
          stay.setHospital(value);
        } else if (field == Field.REASON.getIndex()) {
          stay.setReason(value);
        }
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }

  /**
   * Replaces the profile's stored stays with this list, one row per Field, the stay's id being
   * its fieldset.
   */
  public void save() {
    contentResolver.delete(PersonalTable.CONTENT_URI, PersonalTable.Column.PROFILE_ID.toString()
        + "=? AND " + PersonalTable.Column.SECTION.toString() + "=?", new String[] {
        String.valueOf(profile.getId()), String.valueOf(Personal.Section.HOSPITALIZATION.getIndex()) });
    for (Stay stay : stays) {
      // Positions follow Field indexes: for a stay with id 3, Field.HOSPITAL writes values[1] as
      // the row with fieldset 3 and field 1.
      String[] values = { String.valueOf(stay.getDate()), stay.getHospital(), stay.getReason() };
      for (Field field : Field.values()) {
        ContentValues row = new ContentValues();
        row.put(PersonalTable.Column.PROFILE_ID.toString(), profile.getId());
        row.put(PersonalTable.Column.SECTION.toString(), Personal.Section.HOSPITALIZATION.getIndex());
        row.put(PersonalTable.Column.FIELDSET.toString(), stay.getId());
        row.put(PersonalTable.Column.FIELD.toString(), field.getIndex());
        row.put(PersonalTable.Column.VALUE.toString(), values[field.getIndex()]);
        contentResolver.insert(PersonalTable.CONTENT_URI, row);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(stays);
  }

}
