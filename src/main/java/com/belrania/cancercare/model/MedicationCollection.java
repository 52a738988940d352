/*
 * Loads all medications of one profile, or the one linked to a given event, from the medications
 * provider. Both loads first query only row ids, then build a Medication for each id and let it
 * read its own row, so each record costs one more query.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.MedicationProvider.Medications;

import java.util.ArrayList;
import java.util.List;

public class MedicationCollection {
  private final Profile profile;
  private final ContentResolver contentResolver;
  private final List<Medication> medications;
  
  /**
   * The list starts empty and is filled only by load.
   */
  public MedicationCollection(Profile profile, ContentResolver contentResolver) {
    this.profile = profile;
    this.contentResolver = contentResolver;
    medications = new ArrayList<Medication>();
  }
  
  public List<Medication> getMedications() {
    return medications;
  }
  
  public void load() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(Medications.CONTENT_URI,
          new String[] { Medications.Column._ID.toString() },
          Medications.Column.PROFILE_ID.toString() + "=?",
          new String[] { String.valueOf(profile.getId()) },
          Medications.DEFAULT_SORT_ORDER);
      // Each record is appended to whatever the list already holds.
      while (cursor.moveToNext()) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(Medications.Column._ID.toString()));
        Medication med = new Medication(id, profile, contentResolver);
        med.load();
        medications.add(med);
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }
  
  /**
   * Returns the first medication of the profile whose event id matches, in the default sort order,
   * or null when none does. load then replaces the event id set here with the stored one.
   */
  public static Medication load(Profile profile, int eventId, ContentResolver contentResolver) {
    Medication med = null;
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(Medications.CONTENT_URI,
          new String[] { Medications.Column._ID.toString() },
          Medications.Column.PROFILE_ID.toString() + "=? AND " +
              Medications.Column.EVENT_ID.toString() + "=?",
          new String[] { String.valueOf(profile.getId()), String.valueOf(eventId) },
          Medications.DEFAULT_SORT_ORDER);
      if (cursor.moveToNext()) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(Medications.Column._ID.toString()));
        med = new Medication(id, profile, contentResolver);
        med.setEventId(eventId);
        med.load();
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return med;
  }
}
