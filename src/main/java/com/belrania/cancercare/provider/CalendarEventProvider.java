package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of calendar events. Each event has a date, type, subject, and description.</p>
 */
public class CalendarEventProvider extends AbstractContentProvider {
    /**
     * The calendar event table name.
     */
    public static final String TABLE_NAME = "CALENDAR_EVENT";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "events";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.eventprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.EVENT_UPDATE";

    public CalendarEventProvider() {
        // Reading Events.CONTENT_URI initializes Events, so its static block has run before the
        // base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Events.Column.DATE.toString(), Events.Column._ID.toString(),
                Events.CONTENT_URI, Events.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Events.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when an event is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Events.Column.DATE.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }

    /**
     * Defines the schema and default values for the calendar event table.
     */
    public static final class Events implements CancerCareTable {
        /**
         * The columns in the event table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name doubles as a column
             * name, so the table must have every one of these columns.
             */
            _ID, PROFILE_ID, DATE, TYPE, SUBJECT, DESCRIPTION, PHOTOS
        }

        /**
         * Convenience arrays pre-populated with the columns in the events table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds seven names, "_ID" through "PHOTOS".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "DATE ASC" returns the smallest DATE values first.
            DEFAULT_SORT_ORDER = Column.DATE + " ASC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
