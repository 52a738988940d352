package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of blood cell counts. A count includes the component id, blood test id, and value.</p>
 */
public class BloodCountProvider extends AbstractContentProvider {
    /**
     * The blood count table name.
     */
    public static final String TABLE_NAME = "BLOOD_COUNT";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "bloodcounts";

    static final int BLOOD_RESULT = 203;

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.bloodcountprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.BLOOD_COUNT_UPDATE";

    public BloodCountProvider() {
        // Reading Counts.CONTENT_URI here initializes Counts, so its static block has run before
        // the base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Counts.Column.BLOOD_TEST_ID.toString(), Counts.Column._ID.toString(),
                Counts.CONTENT_URI, Counts.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new ResultInserter());
        setDefaultSortOrder(Counts.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a blood count is inserted.
     */
    private class ResultInserter extends ElementInserterImpl {
        public ResultInserter() {
            super(Counts.Column.BLOOD_TEST_ID.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }


    /**
     * Defines the schema and default values for the blood count table.
     */
    public static final class Counts implements CancerCareTable {
        /**
         * The columns in the blood count table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table must have a column for every constant.
             */
            _ID, BLOOD_TEST_ID, COMPONENT_ID, VALUE
        }

        /**
         * Convenience arrays pre-populated with the columns in the blood counts table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;

        static {
            // Derived from the enum. It currently holds four names: "_ID", "BLOOD_TEST_ID",
            // "COMPONENT_ID" and "VALUE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "BLOOD_TEST_ID ASC" keeps counts of the same test adjacent. Order within one test is
            // not fixed by this clause.
            DEFAULT_SORT_ORDER = Column.BLOOD_TEST_ID + " ASC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
