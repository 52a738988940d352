package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of medications. Each medication has a name, date, dosage, and reason.</p>
 */
public class MedicationProvider extends AbstractContentProvider {
    /**
     * The medication table name.
     */
    public static final String TABLE_NAME = "MEDICATION";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "medications";


    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.medicationprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.MEDICATION_UPDATE";

    public MedicationProvider() {
        // Reading Medications.CONTENT_URI initializes Medications, so its static block has run
        // before the base constructor gets the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Medications.Column.DATE.toString(), Medications.Column._ID.toString(),
                Medications.CONTENT_URI, Medications.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Medications.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a medication is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Medications.Column.NAME.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }


    /**
     * Defines the schema and default values for the medication table.
     */
    public static final class Medications implements CancerCareTable {
        /**
         * The columns in the medication table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table needs a column for every constant.
             */
            _ID, PROFILE_ID, EVENT_ID, DATE, NAME, UNIT, DOSAGE, REASON, DOCTOR, PHARMACY, FINISHED
        }

        /**
         * Convenience arrays pre-populated with the columns in the medications table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds eleven names, "_ID" through "FINISHED".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "DATE DESC" returns the largest DATE values first.
            DEFAULT_SORT_ORDER = Column.DATE + " DESC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
