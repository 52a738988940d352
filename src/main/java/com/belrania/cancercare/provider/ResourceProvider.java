package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of resources. Each resource has a name, date, publisher, and url.</p>
 */
public class ResourceProvider extends AbstractContentProvider {
    /**
     * The resource table name.
     */
    public static final String TABLE_NAME = "RESOURCE";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "resources";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.resourceprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.RESOURCE_UPDATE";

    public ResourceProvider() {
        // Reading Resources.CONTENT_URI initializes Resources, so its static block has run before
        // the base constructor receives the URI and projection.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Resources.Column.DATE.toString(), Resources.Column._ID.toString(),
                Resources.CONTENT_URI, Resources.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Resources.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when a resource is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Resources.Column.NAME.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }

    /**
     * Defines the schema and default values for the resource table.
     */
    public static final class Resources implements CancerCareTable {
        /**
         * The columns in the resource table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each name is used as a column
             * name, so the table needs a column for every constant.
             */
            _ID, DATE, NAME, PUBLISHER, URL, DESCRIPTION, SCORE
        }

        /**
         * Convenience arrays pre-populated with the columns in the resources table.
         */
        public static final String[] FULL_PROJECTION;
        /**
         * The default sort order.
         */
        public static final String DEFAULT_SORT_ORDER;

        public static final Uri CONTENT_URI;


        static {
            // Derived from the enum. It currently holds seven names, "_ID" through "SCORE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // "DATE DESC" returns the largest DATE values first.
            DEFAULT_SORT_ORDER = Column.DATE + " DESC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
