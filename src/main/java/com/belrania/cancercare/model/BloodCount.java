/*
 * Represents one measured value of a blood component within a blood test and writes itself to the
 * counts content provider. Its status, NEW when the id is 0 and SAVED otherwise, decides in save
 * whether the row is inserted, updated or deleted. insert takes the new row id from the URI the
 * provider returns. The object can also pass through a Parcel, but without its content resolver.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.BloodCountProvider.Counts;

public class BloodCount implements Parcelable {

    public enum Status { NEW, DELETED, CHANGED, SAVED };
    private ContentResolver contentResolver;
    private Status status;
    private int id;
    private int bloodTestId;
    private BloodComponent component;
    private double value;

    /**
     * An id of 0 means no row exists yet; any other id is taken as an existing row.
     */
    public BloodCount(int id, ContentResolver contentResolver) {
        this.id = id;
        this.contentResolver = contentResolver;
        if (id == 0) {
            this.status = Status.NEW;
        } else {
            this.status = Status.SAVED;    
        }
    }
    
    /**
     * Whichever branch runs, status ends as SAVED, including after a delete. A SAVED count makes
     * no provider call.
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
        }
        status = Status.SAVED;
    }

    /**
     * Addresses the row by appending the id to the content URI. bloodTestId is not rewritten, so
     * the count stays with the same test.
     */
    private void update() {
        ContentValues values = new ContentValues();
        values.put(Counts.Column.COMPONENT_ID.toString(), component.getId());
        values.put(Counts.Column.VALUE.toString(), value);

        Uri uri = Uri.withAppendedPath(Counts.CONTENT_URI, String.valueOf(id));
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Needs component set, since its id is read here, and bloodTestId set to the owning test's id.
     * The row id parsed from the returned URI replaces 0, so later updates and deletes find the
     * row.
     */
    private void insert() {
        ContentValues values = new ContentValues();
        values.put(Counts.Column.BLOOD_TEST_ID.toString(), bloodTestId);
        values.put(Counts.Column.COMPONENT_ID.toString(), component.getId());
        values.put(Counts.Column.VALUE.toString(), value);

        Uri uri = contentResolver.insert(Counts.CONTENT_URI, values);
        id = (int) ContentUris.parseId(uri);
    }

    private void delete() {
        Uri uri = Uri.withAppendedPath(Counts.CONTENT_URI, String.valueOf(id));
        contentResolver.delete(uri, null, null);
    }

    public int getId() {
        return id;
    }
    
    public void setComponent(BloodComponent component) {
        this.component = component;
    }

    public BloodComponent getComponent() {
        return component;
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

    public int getBloodTestId() {
        return bloodTestId;
    }

    public void setBloodTestId(int bloodTestId) {
        this.bloodTestId = bloodTestId;
    }

    /* Parcelable methods */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order id, bloodTestId, component, value must match the reads in the private
        // constructor.
        out.writeInt(id);
        out.writeInt(bloodTestId);
        out.writeParcelable(component, 0);
        out.writeDouble(value);
    }

    public static final Parcelable.Creator<BloodCount> CREATOR = new Parcelable.Creator<BloodCount>() {
        public BloodCount createFromParcel(Parcel in) {
            return new BloodCount(in);
        }

        public BloodCount[] newArray(int size) {
            return new BloodCount[size];
        }
    };

    /**
     * Status is rebuilt from id, as in the public constructor; the content resolver is not restored.
     */
    private BloodCount(Parcel in) {
        id = in.readInt();
        bloodTestId = in.readInt();
        component = in.readParcelable(BloodComponent.class.getClassLoader());
        value = in.readDouble();
        status = id == 0 ? Status.NEW : Status.SAVED;
    }

}
