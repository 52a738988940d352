package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of blood tests. Each test has a date and location.</p>
 */
public class BloodTestProvider extends AbstractContentProvider {
    /**
     * The blood test table name.
     */
    public static final String TABLE_NAME = "BLOOD_TEST";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "bloodtests";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.bloodtestprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.BLOOD_TEST_UPDATE";

    public BloodTestProvider() {
        // Reading Tests.CONTENT_URI initializes Tests first, so the projection and URI are filled
        // before the base constructor gets them.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Tests.Column.DATE.toString(), Tests.Column._ID.toString(),
                Tests.CONTENT_URI, Tests.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Tests.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a blood test is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Tests.Column.DATE.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }

    /**
     * Defines the schema and default values for the blood test table.
     */
    public static final class Tests implements CancerCareTable {
        /**
         * The columns in the blood test table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table needs one column per constant.
             */
            _ID, PROFILE_ID, EVENT_ID, DATE, LOCATION
        }

        /**
         * Convenience arrays pre-populated with the columns in the blood tests table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds five names, "_ID" through "LOCATION".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "DATE DESC" returns the largest DATE values first.
            DEFAULT_SORT_ORDER = Column.DATE + " DESC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
