/*
 * Models one blood test of a profile together with its list of BloodCount values, and keeps both
 * in step with the blood test and blood count content providers. load reads the test row by id and
 * then the count rows that point to it. save acts on the test's Status: on insert it writes the
 * test row before its counts, and on delete it removes the counts before the test row. setDate
 * keeps the raw timestamp and a formatted date string together and records when an existing date
 * is replaced. The object can pass through a Parcel together with its profile and counts.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.blood.BloodComponentFactory;
import com.belrania.cancercare.provider.BloodCountProvider;
import com.belrania.cancercare.provider.BloodTestProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BloodTest implements Parcelable {
    public enum Status { NEW, DELETED, CHANGED, SAVED };
    private Profile profile;
    private ContentResolver contentResolver;
    private int id;
    private int eventId;
    private Status status;
    private long time;
    private String date;
    private String location;
    private boolean linkToEvent;
    private boolean dateChanged;
    
    /**
     * Children of this test. Each count's bloodTestId should equal id, which insertCounts applies
     * again after the test gets its row id.
     */
    private List<BloodCount> counts;
    
    /**
     * Id 0 means a test that is not yet stored, so it starts NEW and dated now. Because time is
     * still 0 at that point, setDate does not flag dateChanged.
     */
    public BloodTest(int id, Profile profile, ContentResolver contentResolver) {
        this.id = id;
        this.profile = profile;
        this.contentResolver = contentResolver;
        this.counts = new ArrayList<BloodCount>();
        this.linkToEvent = false;
        if (id == 0) {
           setDate(System.currentTimeMillis());
            status = Status.NEW;
        } else {
            status = Status.SAVED;
        }
    }
    
    /**
     * Both reads run before status is set to SAVED. loadCounts appends to counts without clearing
     * it, so each further call adds the count rows again.
     */
    public void load() {
        loadRecord();
        loadCounts();
        status = Status.SAVED;
    }
    
    /**
     * A SAVED test makes no provider call. For NEW, insertRecord must come first because
     * insertCounts copies the new row id into each count. For DELETED, counts are removed by blood
     * test id before the test row, and the status stays DELETED.
     */
    public void save() {
        switch (status) {
        case NEW:
            status = Status.SAVED;
            insertRecord();
            insertCounts();
            break;
        case DELETED:
            deleteCounts();
            deleteRecord();
            status = Status.DELETED;
            break;
        case CHANGED:
            saveRecord();
            saveCounts();
            status = Status.SAVED;
        }
    }
    
    private void loadRecord() {
        Cursor cur = null;
        try {
            String selection = new StringBuilder()
            .append(BloodTestProvider.Tests.Column._ID.toString())
            .append("=?")
            .toString();
            String[] selectionArgs = new String[] { String.valueOf(id) };
    
            cur = contentResolver.query(BloodTestProvider.Tests.CONTENT_URI,
                    BloodTestProvider.Tests.FULL_PROJECTION,
                    selection,
                    selectionArgs,
                    BloodTestProvider.Tests.DEFAULT_SORT_ORDER);

                // Only the first matching row is read; if none matches, date and location keep
                // their values. The setDate call can set dateChanged when a different nonzero time
                // was already held.
                if (cur.moveToNext()) {
                    long time = cur.getLong(
                            cur.getColumnIndexOrThrow(BloodTestProvider.Tests.Column.DATE.toString()));
                    String location = cur.getString(cur.getColumnIndexOrThrow(BloodTestProvider.Tests.Column.LOCATION.toString()));
                    setDate(time);
                    setLocation(location);
                }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private void loadCounts() {
        Cursor cur = null;
        try {
            cur = contentResolver.query(BloodCountProvider.Counts.CONTENT_URI,
                    BloodCountProvider.Counts.FULL_PROJECTION,
                    BloodCountProvider.Counts.Column.BLOOD_TEST_ID + "=?",
                    new String[] { String.valueOf(id) },
                    null);

            // Each count row has its own nonzero row id, so each new BloodCount starts as SAVED.
            // Its component is resolved from the stored component id through
            // BloodComponentFactory.
            while (cur.moveToNext()) {
                int id = cur.getInt(cur.getColumnIndexOrThrow(BloodCountProvider.Counts.Column._ID.toString()));
                int componentId = cur.getInt(cur.getColumnIndexOrThrow(BloodCountProvider.Counts.Column.COMPONENT_ID.toString()));
                double value = cur.getDouble(cur.getColumnIndexOrThrow(BloodCountProvider.Counts.Column.VALUE.toString()));
                BloodComponent component = BloodComponentFactory.getComponent(componentId);
                BloodCount count = new BloodCount(id, contentResolver);
                count.setBloodTestId(this.id);
                count.setComponent(component);
                count.setValue(value);
                counts.add(count);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
    /**
     * Updates the event id, date and location of the row addressed by id; the profile id written
     * at insert is left unchanged.
     */
    private void saveRecord() {
        Uri uri = Uri.withAppendedPath(BloodTestProvider.Tests.CONTENT_URI, String.valueOf(id));
        ContentValues values = new ContentValues();
        values.put(BloodTestProvider.Tests.Column.EVENT_ID.toString(), eventId);
        values.put(BloodTestProvider.Tests.Column.DATE.toString(), time);
        values.put(BloodTestProvider.Tests.Column.LOCATION.toString(), location);
        contentResolver.update(uri, values, null, null);
    }
    
    /**
     * Only counts that are not SAVED are saved. A CHANGED test therefore also inserts counts added
     * since load and deletes counts marked DELETED.
     */
    private void saveCounts() {
        Iterator<BloodCount> icount = counts.iterator();
        while (icount.hasNext()) {
            BloodCount count = icount.next();
            if (count.status() != BloodCount.Status.SAVED) {
                count.save();
            }
        }
    }

    /**
     * One call removes every count row whose blood test id is this test's id, whatever each
     * count's own status is.
     */
    private void deleteCounts() {
        contentResolver.delete(
                BloodCountProvider.Counts.CONTENT_URI,
                BloodCountProvider.Counts.Column.BLOOD_TEST_ID + " = ?",
                new String[] { String.valueOf(id) }); 
    }

    private void deleteRecord() {
        Uri uri = Uri.withAppendedPath(BloodTestProvider.Tests.CONTENT_URI, String.valueOf(id));
        contentResolver.delete(uri, null, null);
    }
    
    /**
     * The new test row id is parsed from the URI the provider returns and cast to int.
     */
    private void insertRecord() {
        ContentValues values = new ContentValues();
        values.put(BloodTestProvider.Tests.Column.PROFILE_ID.toString(), profile.getId());
        values.put(BloodTestProvider.Tests.Column.EVENT_ID.toString(), eventId);
        values.put(BloodTestProvider.Tests.Column.DATE.toString(), time);
        values.put(BloodTestProvider.Tests.Column.LOCATION.toString(), location);

        Uri uri = contentResolver.insert(BloodTestProvider.Tests.CONTENT_URI, values);
        id = (int) ContentUris.parseId(uri);
    }
    
    /**
     * Sets each count's bloodTestId to the id just assigned, then saves it, which inserts the
     * counts that are still NEW.
     */
    private void insertCounts() {
        Iterator<BloodCount> icount = counts.iterator();
        while (icount.hasNext()) {
            BloodCount count = icount.next();
            count.setBloodTestId(id);
            count.save();
        }
    }
    
    public String getDate() {
        return date;
    }

    /**
     * dateChanged turns on only when a nonzero time is replaced by a different one, and nothing
     * here resets it. For example, with time 0, setDate(t) leaves it false, while a later setDate
     * with another value sets it true.
     */
    public void setDate(long time) {
        if (this.time != 0 && this.time != time) {
            dateChanged = true;
        }
        this.time = time;
        this.date = format(time);
    }
    
    /**
     * Uses the default time zone through Calendar and the default locale through SimpleDateFormat,
     * and yields year, month and day as digits separated by hyphens.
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    
    public List<BloodCount> getBloodCounts() {
        return counts;
    }

    /**
     * Joins the counts as component name, a colon and the value formatted by
     * BloodComponent.COMPONENT_VALUE_FORMAT, separated by a comma and a space. An empty list gives
     * an empty string, and each count must have a component.
     */
    public String getBloodCountString() {
        Iterator<BloodCount> icount = counts.iterator();
        String result = "";
        while (icount.hasNext()) {
            if (result.length() > 0) {
                result += ", ";
            }
            BloodCount count = icount.next();
            result += count.getComponent().getName()
                    + ":" 
                    + BloodComponent.COMPONENT_VALUE_FORMAT.format(count.getValue());
        }
        return result;
    }
    
    public void setStatus(Status status) {
        this.status = status;
    }
    
    public Status status() {
        return status;
    }
    
    /* Parcelable methods */
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes id, profile, time, date, location and counts in the order the private constructor
        // reads them. eventId, linkToEvent, dateChanged and the content resolver are not written.
        out.writeInt(id);
        out.writeParcelable(profile, 0);
        out.writeLong(time);
        out.writeString(date);
        out.writeString(location);
        out.writeTypedList(counts);
    }

    public static final Parcelable.Creator<BloodTest> CREATOR = new Parcelable.Creator<BloodTest>() {
        public BloodTest createFromParcel(Parcel in) {
            return new BloodTest(in);
        }

        public BloodTest[] newArray(int size) {
            return new BloodTest[size];
        }
    };

    /**
     * Status is rebuilt from id as in the public constructor. The content resolver stays null, and
     * each count is rebuilt by BloodCount.CREATOR.
     */
    private BloodTest(Parcel in) {
        id = in.readInt();
        profile = in.readParcelable(BloodTest.class.getClassLoader());
        time = in.readLong();
        date = in.readString();
        location = in.readString();
        if (id == 0) {
            status = Status.NEW;
        } else {
            status = Status.SAVED;
        }
        counts = new ArrayList<BloodCount>();
        in.readTypedList(counts, BloodCount.CREATOR);
    }
    
    /**
     * The count starts NEW with value 0 and carries the current test id. That id is 0 for an
     * unsaved test until insertCounts replaces it.
     */
    public BloodCount addNewBloodCount(BloodComponent component) {
        BloodCount bloodCount = new BloodCount(0, contentResolver);
        bloodCount.setBloodTestId(id);
        bloodCount.setComponent(component);
        bloodCount.setValue(0);
        counts.add(bloodCount);
        return bloodCount;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setLinkToEvent(boolean link) {
        linkToEvent = link;
    }

    public boolean isLinkToEvent() {
        return linkToEvent;
    }
    
    public boolean isDateChanged() {
        return dateChanged;
    }
}
