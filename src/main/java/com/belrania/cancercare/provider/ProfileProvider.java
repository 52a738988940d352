package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of profiles. Each profile has an active flag.</p>
 */
public class ProfileProvider extends AbstractContentProvider {
    /**
     * The profile table name.
     */
    public static final String TABLE_NAME = "PROFILE";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "profiles";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.profileprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.PROFILE_UPDATE";

    public ProfileProvider() {
        // Reading Profiles.CONTENT_URI initializes Profiles, so its static block has run before
        // the base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Profiles.Column.ACTIVE.toString(), Profiles.Column._ID.toString(),
                Profiles.CONTENT_URI, Profiles.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Profiles.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a profile is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Profiles.Column.ACTIVE.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }


    /**
     * Defines the schema and default values for the profile table.
     */
    public static final class Profiles implements CancerCareTable {
        /**
         * The columns in the profile table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so a new constant needs a matching table column.
             */
            _ID, ACTIVE
        }

        /**
         * Convenience arrays pre-populated with the columns in the profiles table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds two names, "_ID" and "ACTIVE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // Becomes "_ID ASC" because an enum constant converts to its name.
            DEFAULT_SORT_ORDER = Column._ID + " ASC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
