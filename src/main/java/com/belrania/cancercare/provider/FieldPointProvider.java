package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of field values. A field point includes the value of a particular field for a particular record.</p>
 */
public class FieldPointProvider extends AbstractContentProvider {
    /**
     * The field point table name.
     */
    public static final String TABLE_NAME = "FIELD_POINT";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "fieldpoints";

    static final int FIELD_POINT_RESULT = 211;

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.fieldpointprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.FIELD_POINT_UPDATE";

    public FieldPointProvider() {
        // Reading Points.CONTENT_URI initializes Points, so its static block has run before the
        // base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Points.Column.RECORD_ID.toString(), Points.Column._ID.toString(),
                Points.CONTENT_URI, Points.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new ResultInserter());
        setDefaultSortOrder(Points.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a field point is inserted.
     */
    private class ResultInserter extends ElementInserterImpl {
        public ResultInserter() {
            super(Points.Column.RECORD_ID.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }


    /**
     * Defines the schema and default values for the field point table.
     */
    public static final class Points implements CancerCareTable {
        /**
         * The columns in the field point table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table must have one column per constant.
             */
            _ID, RECORD_ID, FIELD_ID, VALUE
        }

        /**
         * Convenience arrays pre-populated with the columns in the field points table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;

        static {
            // Derived from the enum. It currently holds four names: "_ID", "RECORD_ID", "FIELD_ID"
            // and "VALUE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "RECORD_ID ASC" keeps all points of one record adjacent. Order within a record is
            // not fixed by this clause.
            DEFAULT_SORT_ORDER = Column.RECORD_ID + " ASC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
