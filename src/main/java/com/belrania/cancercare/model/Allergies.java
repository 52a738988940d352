/*
 * Keeps the allergy entries of one profile in memory and syncs them with the personal content
 * provider. There, each allergy is spread over several rows that share a profile id, the allergy
 * section index and a fieldset number, with one row per Field. load groups those rows by fieldset
 * into Allergy objects, merging them into any entry already in the list with the same id. Callers
 * add or mark entries and then call save, which sends each entry by its Status to insert, update
 * or delete. The whole list can pass through a Parcel, but only the allergy data travels with it.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.PersonalProvider;
import com.belrania.cancercare.provider.PersonalProvider.PersonalTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Allergies implements Parcelable {
    /**
     * Each constant's index is the value stored in the FIELD column. insert and update write one
     * row per constant, and load, insert and update each map an index to a getter or setter by
     * name. A new constant therefore needs a branch in all three, or its VALUE is stored as null
     * and skipped on load.
     */
    public enum Field {
        NAME(0), REACTION(1);

        private final int index;

        Field(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    };
    
    /**
     * NEW is set by the no-argument Allergy constructor, and SAVED by the id constructor and after
     * insert or update. No code in this class sets CHANGED or DELETED; callers set them through
     * setStatus.
     */
    public enum Status {
        NEW, DELETED, CHANGED, SAVED
    }
    /**
     * A non-static inner class, so each Allergy is tied to the Allergies instance that made it.
     * Its id is the fieldset number shared by its rows, or -1 before its first insert and after
     * delete.
     */
    public class Allergy implements Parcelable {
        private int id;
        private Status status;
        private String name;
        private String reaction;
        
        /**
         * Used by load for a fieldset already in the database, so the entry starts as SAVED.
         */
        public Allergy(int id) {
            this.id = id;
            this.status = Status.SAVED;
        }
        
        /**
         * Id -1 marks an entry with no rows yet; insert replaces it with a fresh fieldset.
         */
        public Allergy() {
            this.id = -1;
            this.status = Status.NEW;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public int getId() {
            return id;
        }
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getReaction() {
            return reaction;
        }
        
        public void setReaction(String reacion) {
            this.reaction = reacion;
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

        /**
         * Writes id, name and reaction in that order, and the reader in the private Allergies
         * constructor must read them in the same order.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(id);
            out.writeString(name);
            out.writeString(reaction);
        }
    }

    private ContentResolver contentResolver;
    private Profile profile;
    /**
     * Holds both loaded and caller-added entries. getList hands out this same list, so changes
     * callers make to it are seen by save.
     */
    private List<Allergy> allergyList;
    
    public Allergies(Profile profile, ContentResolver contentResolver) {
        this.profile = profile;
        this.contentResolver = contentResolver;
        this.allergyList = new ArrayList<Allergy>();
    }
    
    public List<Allergy> getList() {
        return allergyList;
    }
    
    /**
     * Appends a NEW entry with id -1; nothing reaches the database until save.
     */
    public Allergy addAllergy() {
        Allergy allergy = new Allergy();
        allergyList.add(allergy);
        return allergy;
    }
    
    /**
     * Writes each allergy according to its status. SAVED entries cause no database call. DELETED
     * entries have their rows removed and take id -1, but the list itself is not changed.
     */
    public void save() {
        Iterator<Allergy> iallergy = allergyList.iterator();
        while (iallergy.hasNext()) {
            Allergy allergy = iallergy.next();
            Status status = allergy.status();
            switch (status) {
            case DELETED: 
                    delete(allergy);
                    break;
            case NEW:
                    insert(allergy);
                    break;
            case CHANGED:
                    update(allergy);
                    break;
            }
        }
    }
    
    /**
     * Reads every row of this profile's allergy section and folds the rows into allergyList by
     * fieldset. The list is not cleared first, so an entry whose id equals a row's fieldset is
     * updated in place and other rows create new entries. For example, rows (fieldset 2, NAME) and
     * (fieldset 2, REACTION) become one Allergy with id 2 that holds both values. A row whose
     * FIELD index matches no Field is skipped.
     */
    public void load() {
        Cursor cur = null;
        try {
            String selection = new StringBuilder()
            .append(PersonalTable.Column.PROFILE_ID.toString())
            .append("=?").toString()
            + " AND "
            + new StringBuilder()
            .append(PersonalTable.Column.SECTION.toString())
            .append("=?").toString();
    String[] selectionArgs = new String[] {
            String.valueOf(profile.getId()),
            String.valueOf(Personal.Section.ALLERGY.getIndex())
    };

    cur = contentResolver.query(PersonalProvider.PersonalTable.CONTENT_URI,
            PersonalProvider.PersonalTable.FULL_PROJECTION,
            selection,
            selectionArgs,
            PersonalProvider.PersonalTable.DEFAULT_SORT_ORDER);

    while (cur.moveToNext()) {
        int fieldset = cur.getInt(
                cur.getColumnIndexOrThrow(PersonalProvider.PersonalTable.Column.FIELDSET.toString()));
        Allergy allergy = null;
        // Linear search for an entry that already has this fieldset, so loading again fills
        // existing entries instead of adding duplicates.
        for (Allergy a: allergyList) {
            if (a.getId() == fieldset) {
                allergy = a;
                break;
            }
        }
        if (allergy == null) {
            allergy = new Allergy(fieldset);
            allergyList.add(allergy);
        }
        
        int field = cur.getInt(
                cur.getColumnIndexOrThrow(PersonalProvider.PersonalTable.Column.FIELD.toString()));
        String value = cur.getString(
                cur.getColumnIndexOrThrow(PersonalProvider.PersonalTable.Column.VALUE.toString()));
        if (field == Field.NAME.getIndex()) {
            allergy.setName(value);
        } else if (field == Field.REACTION.getIndex()) {
            allergy.setReaction(value);
        }
    }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
    /**
     * Gives the entry the next fieldset number in this profile's allergy section, writes one row
     * per Field under it, then marks it SAVED.
     */
    private void insert(Allergy allergy) {
        int fieldset = 0;
        Cursor cur = null;
        try {
            // Get max fieldset
            String sortOrder = null;
            // Asks the provider only for the largest fieldset in the section, not for full rows;
            // the alias lets the result column be looked up by name below.
            String[] projection = new String[]{
                    "MAX(" + PersonalTable.Column.FIELDSET.toString() + ") AS MAX_FIELDSET"};
            String selection = new StringBuilder()
                .append(PersonalTable.Column.PROFILE_ID.toString())
                .append("=?").toString()
                + " AND "
                + new StringBuilder()
                .append(PersonalTable.Column.SECTION.toString())
                .append("=?").toString();
            String[] selectionArgs = new String[] {
                    String.valueOf(profile.getId()),
                    String.valueOf(Personal.Section.ALLERGY.getIndex())
            };
            cur = contentResolver.query(PersonalProvider.PersonalTable.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            // If the cursor has a row, the new fieldset is that maximum plus one, e.g. a maximum
            // of 3 gives 4; with no row, fieldset stays 0.
            if (cur.moveToFirst()) {
                fieldset = cur.getInt(
                    cur.getColumnIndexOrThrow("MAX_FIELDSET")) + 1;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    
        // The id is set before the loop because each row's FIELDSET is read back from
        // allergy.getId().
        allergy.setId(fieldset);
        // With two Field constants this inserts two rows, e.g. (4, NAME, name) and (4, REACTION,
        // reaction); a null name or reaction is stored as a null VALUE.
        for (int i = 0; i < Field.values().length; i++) {
            int f = Field.values()[i].getIndex();
            String value = null;
            if (f == Field.NAME.getIndex()) {
                value = allergy.getName();
            } else if (f == Field.REACTION.getIndex()) {
                value = allergy.getReaction();
            }

            ContentValues values = new ContentValues();
            values.put(PersonalTable.Column.SECTION.toString(), Personal.Section.ALLERGY.getIndex());
            values.put(PersonalTable.Column.PROFILE_ID.toString(), String.valueOf(profile.getId()));
            values.put(PersonalTable.Column.FIELDSET.toString(), allergy.getId());
            values.put(PersonalTable.Column.FIELD.toString(), Field.values()[i].getIndex());
            values.put(PersonalTable.Column.VALUE.toString(), value);
            contentResolver.insert(PersonalProvider.PersonalTable.CONTENT_URI, values);
        }
        allergy.setStatus(Status.SAVED);
    }

    /**
     * Removes every row of this entry's fieldset with one call; matching on profile and section as
     * well keeps other profiles' rows and other sections untouched.
     */
    private void delete(Allergy allergy) {
        String selection = new StringBuilder()
        .append(PersonalTable.Column.PROFILE_ID.toString())
        .append("=?").toString()
        + " AND "
        + new StringBuilder()
        .append(PersonalTable.Column.SECTION.toString())
        .append("=?").toString()
        + " AND "
        + new StringBuilder()
        .append(PersonalTable.Column.FIELDSET.toString())
        .append("=?").toString();
        String[] selectionArgs = new String[] {
                String.valueOf(profile.getId()),
                String.valueOf(Personal.Section.ALLERGY.getIndex()),
                String.valueOf(allergy.getId())};
        contentResolver.delete(PersonalProvider.PersonalTable.CONTENT_URI, selection, selectionArgs);
        allergy.setId(-1);
    }
    
    /**
     * Rewrites only the VALUE column of this entry's rows, with one update call per Field, then
     * marks it SAVED. Rows are matched by profile, section, fieldset and field, and no rows are
     * inserted here.
     */
    private void update(Allergy allergy) {
        StringBuilder selection = new StringBuilder();
        selection.append(new StringBuilder()
        .append(PersonalTable.Column.PROFILE_ID.toString())
        .append("=?").toString());
        selection.append(" AND ");
        selection.append(new StringBuilder()
        .append(PersonalTable.Column.SECTION.toString())
        .append("=?").toString());
        selection.append(" AND ");
        selection.append(new StringBuilder()
        .append(PersonalTable.Column.FIELDSET.toString())
        .append("=?").toString());
        selection.append(" AND ");
        selection.append(new StringBuilder()
        .append(PersonalTable.Column.FIELD.toString())
        .append("=?").toString());
        // The fourth argument is an empty placeholder that the loop overwrites with each Field's
        // index before each update call.
        String[] selectionArgs = new String[] {
                String.valueOf(profile.getId()),
                String.valueOf(Personal.Section.ALLERGY.getIndex()),
                String.valueOf(allergy.getId()),
                ""
        };
        for (int i = 0; i < Field.values().length; i++) {
            int f = Field.values()[i].getIndex();
            selectionArgs[3] = String.valueOf(f);
            String value = null;
            if (f == Field.NAME.getIndex()) {
                value = allergy.getName();
            } else if (f == Field.REACTION.getIndex()) {
                value = allergy.getReaction();
            }
        
            ContentValues values = new ContentValues();
            values.put(PersonalTable.Column.VALUE.toString(), value);
            contentResolver.update(PersonalProvider.PersonalTable.CONTENT_URI,
                    values, selection.toString(), selectionArgs);
        }
        allergy.setStatus(Status.SAVED);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the list size, then each Allergy through its own writeToParcel.
        out.writeTypedList(allergyList);
    }

    public static final Parcelable.Creator<Allergies> CREATOR = new Parcelable.Creator<Allergies>() {
        public Allergies createFromParcel(Parcel in) {
            return new Allergies(in);
        }

        public Allergies[] newArray(int size) {
            return new Allergies[size];
        }
    };

    /**
     * Profile and resolver stay null. Allergy, an inner class, can hold no CREATOR, so each one is
     * read here in the order it wrote itself, its status rebuilt from the id as its constructors do.
     */
    private Allergies(Parcel in) {
        allergyList = new ArrayList<Allergy>();
        in.readTypedList(allergyList, new Parcelable.Creator<Allergy>() {
            public Allergy createFromParcel(Parcel source) {
                int id = source.readInt();
                Allergy allergy = id == -1 ? new Allergy() : new Allergy(id);
                allergy.setName(source.readString());
                allergy.setReaction(source.readString());
                return allergy;
            }

            public Allergy[] newArray(int size) {
                return new Allergy[size];
            }
        });
    }
}
