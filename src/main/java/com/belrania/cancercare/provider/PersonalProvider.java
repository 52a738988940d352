package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of personal profile values. A point includes the value of a particular field for a particular person.</p>
 */
public class PersonalProvider extends AbstractContentProvider {
    /**
     * The personal table name.
     */
    public static final String TABLE_NAME = "PERSONAL";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "personal";


    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.personalprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.PERSONAL_UPDATE";

    public PersonalProvider() {
        // Reading PersonalTable.CONTENT_URI initializes PersonalTable, so its static block has run
        // before the base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, PersonalTable.Column.SECTION.toString(), PersonalTable.Column._ID.toString(),
                PersonalTable.CONTENT_URI, PersonalTable.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(PersonalTable.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a personal value is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(PersonalTable.Column.SECTION.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }


    /**
     * Defines the schema and default values for the personal table.
     */
    public static final class PersonalTable implements CancerCareTable {
        /**
         * The columns in the personal table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name doubles as a column
             * name, so the table must contain all of them.
             */
            _ID, PROFILE_ID, SECTION, FIELDSET, FIELD, VALUE
        }

        /**
         * Convenience arrays pre-populated with the columns in the personal table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds six names, "_ID" through "VALUE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // No direction is given, so SQLite sorts ascending: by section, then fieldset within a
            // section, then field within a fieldset.
            DEFAULT_SORT_ORDER = Column.SECTION + ", " + Column.FIELDSET + ", " + Column.FIELD;
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }


}
