/*
 * Holds a profile's insurance name, phone and policy number, each stored in the personal content
 * provider as one row of the insurance section under fieldset 0, with FIELD naming which value it
 * is. load reads those rows into the three members. insert adds the three rows, and save rewrites
 * the VALUE of each existing row, so insert is the call for a profile that has no insurance rows
 * yet and save is the call for one that has. Only the three strings travel through a Parcel.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider.PersonalTable;

public class Insurance implements Parcelable {

  /**
   * FIELD column values; load, insert and save map each index to its member by comparing against
   * these.
   */
  public enum Field {
    NAME(0),
    PHONE(1),
    POLICY(2);

    private final int index;

    private Field(int index) {
      this.index = index;
    }

    public int getIndex() {
      return index;
    }
  }

  private Profile profile;
  private ContentResolver contentResolver;
  private String name;
  private String phone;
  private String policy;

  public Insurance(Profile profile, ContentResolver contentResolver) {
    this.profile = profile;
    this.contentResolver = contentResolver;
  }

  public void load() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(PersonalTable.CONTENT_URI, PersonalTable.FULL_PROJECTION,
          PersonalTable.Column.PROFILE_ID.toString() + "=? AND " +
          PersonalTable.Column.SECTION.toString() + "=?",
          new String[] { String.valueOf(profile.getId()),
              String.valueOf(Personal.Section.INSURANCE.getIndex()) },
          PersonalTable.DEFAULT_SORT_ORDER);
      // Rows whose FIELD is not one of the three indexes are skipped, and a field with no row
      // leaves that member as it was.
      while (cursor.moveToNext()) {
        int field = cursor.getInt(cursor.getColumnIndexOrThrow(PersonalTable.Column.FIELD.toString()));
        String value = cursor.getString(cursor.getColumnIndexOrThrow(PersonalTable.Column.VALUE.toString()));
        if (field == Field.NAME.getIndex()) {
          setName(value);
        } else if (field == Field.PHONE.getIndex()) {
          setPhone(value);
        } else if (field == Field.POLICY.getIndex()) {
          setPolicy(value);
        }
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }

  /**
   * Adds one row per Field, all under fieldset 0; a null member is stored as a null VALUE.
   */
  public void insert() {
    for (int i = 0; i < Field.values().length; ++i) {
      String value = null;
      int field = Field.values()[i].getIndex();
      if (field == Field.NAME.getIndex()) {
        value = name;
      } else if (field == Field.PHONE.getIndex()) {
        value = phone;
      } else if (field == Field.POLICY.getIndex()) {
        value = policy;
      }
      ContentValues values = new ContentValues();
      values.put(PersonalTable.Column.PROFILE_ID.toString(), String.valueOf(profile.getId()));
      values.put(PersonalTable.Column.SECTION.toString(), Personal.Section.INSURANCE.getIndex());
      values.put(PersonalTable.Column.FIELDSET.toString(), "0");
      values.put(PersonalTable.Column.FIELD.toString(), Field.values()[i].getIndex());
      values.put(PersonalTable.Column.VALUE.toString(), value);

      contentResolver.insert(PersonalTable.CONTENT_URI, values);
    }
  }

  public void save() {
    // The three placeholders are profile id, section and field. The field argument is filled in on
    // each pass, so each update touches only the row for that field.
    StringBuilder selection = new StringBuilder();
    selection.append(PersonalTable.Column.PROFILE_ID.toString() + "=?");
    selection.append(" AND ");
    selection.append(PersonalTable.Column.SECTION.toString() + "=?");
    selection.append(" AND ");
    selection.append(PersonalTable.Column.FIELD.toString() + "=?");

    // The empty third argument is overwritten on every pass before update runs.
    String[] whereArgs = new String[] { String.valueOf(profile.getId()),
        String.valueOf(Personal.Section.INSURANCE.getIndex()), "" };
    for (int i = 0; i < Field.values().length; ++i) {
      String value = null;
      int field = Field.values()[i].getIndex();
      whereArgs[2] = String.valueOf(field);
      if (field == Field.NAME.getIndex()) {
        value = name;
      } else if (field == Field.PHONE.getIndex()) {
        value = phone;
      } else if (field == Field.POLICY.getIndex()) {
        value = policy;
      }
      ContentValues values = new ContentValues();
      values.put(PersonalTable.Column.VALUE.toString(), value);
      // Only VALUE changes here. save issues no inserts, so it relies on the rows that insert
      // created.
      contentResolver.update(PersonalTable.CONTENT_URI, values, selection.toString(), whereArgs);
    }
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

  public String getPolicy() {
    return policy;
  }

  public void setPolicy(String policy) {
    this.policy = policy;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes name, phone and policy in the order the Parcel constructor reads them; the profile and
   * resolver are not written.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(phone);
    dest.writeString(policy);
  }

  /**
   * Pairs with the private Parcel constructor; newArray only allocates, so every slot starts null.
   */
  public static final Parcelable.Creator<Insurance> CREATOR = new Parcelable.Creator<Insurance>() {
    public Insurance createFromParcel(Parcel in) {
      return new Insurance(in);
    }

    public Insurance[] newArray(int size) {
      return new Insurance[size];
    }
  };

  /**
   * Reads the three values in the order writeToParcel wrote them; profile and resolver stay null.
   */
  private Insurance(Parcel in) {
    name = in.readString();
    phone = in.readString();
    policy = in.readString();
  }
}
