package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of tracker records. Each record has a component, date, and note.</p>
 */
public class TrackerRecordProvider extends AbstractContentProvider {
    /**
     * The tracker record table name.
     */
    public static final String TABLE_NAME = "TRACKER_RECORD";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "records";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.trackerrecordprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.TRACKER_RECORD_UPDATE";

    public  TrackerRecordProvider() {
        // Reading Records.CONTENT_URI initializes Records, so its static block has run before the
        // base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Records.Column.DATE.toString(),
                Records.Column._ID.toString(), Records.CONTENT_URI, Records.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Records.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a tracker record is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Records.Column.DATE.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }

    /**
     * Defines the schema and default values for the tracker record table.
     */
    public static final class Records implements CancerCareTable {
        /**
         * The columns in the tracker record table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table must have a column for every constant.
             */
            _ID, PROFILE_ID, EVENT_ID, COMPONENT_ID, DATE, NOTE
        }

        /**
         * Convenience arrays pre-populated with the columns in the tracker records table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds six names, "_ID" through "NOTE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "DATE DESC" returns the largest DATE values first.
            DEFAULT_SORT_ORDER = Column.DATE + " DESC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
