package com.belrania.cancercare.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * <p>Provides access to a database of accounts. Each account has an email address, password, and salt.</p>
 */
public class AccountProvider extends AbstractContentProvider {
    /**
     * The account table name.
     */
    public static final String TABLE_NAME = "ACCOUNT";
    /**
     * The url friendly name
     */
    private static final String URL_COLLECTION_NAME = "account";

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = "com.belrania.cancercare.provider.accountprovider";
    /**
     * The intent to broadcast on update.
     */
    public static final String UPDATE_INTENT = "com.belrania.cancercare.ACCOUNT_UPDATE";

    public AccountProvider() {
        // Reading Accounts.CONTENT_URI here initializes Accounts, so its static block has filled
        // the projection and URI before the base constructor receives them.
        super(AUTHORITY, URL_COLLECTION_NAME, TABLE_NAME, UPDATE_INTENT, Accounts.Column.EMAIL.toString(), Accounts.Column._ID.toString(),
                Accounts.CONTENT_URI, Accounts.FULL_PROJECTION);
        elementInserters.put(COLLECTION, new CollectionInserter());
        setDefaultSortOrder(Accounts.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds default values when an account is inserted.
     */
    private class CollectionInserter extends ElementInserterImpl {
        public CollectionInserter() {
            super(Accounts.Column.EMAIL.toString());
        }

        protected void addDefaultValues(ContentValues values) {
            super.addDefaultValues(values);
        }
    }

    /**
     * Defines the schema and default values for the account table.
     */
    public static final class Accounts implements CancerCareTable {
        /**
         * The columns in the account table.
         */
        public enum Column {
            /**
             * Declaration order sets the order of FULL_PROJECTION. Each constant's name is used as
             * a column name, so the table needs a column spelled exactly like every constant.
             */
            _ID, EMAIL, PASSWORD, SALT, AUTO_LOGIN, CREATED_DATE, LOGGED_IN, LOGIN_DATE, ACTIVE
        }

        public static final String[] FULL_PROJECTION;
        public static final String DEFAULT_SORT_ORDER;
        public static final Uri CONTENT_URI;

        static {
            // Built from the enum so it follows Column. It currently holds nine names, "_ID"
            // through "ACTIVE".
            FULL_PROJECTION = new String[Column.values().length];
            for (int i = 0; i < Column.values().length; i++)
                FULL_PROJECTION[i] = Column.values()[i].toString();
            // Becomes "_ID ASC" because an enum constant converts to its name.
            DEFAULT_SORT_ORDER = Column._ID + " ASC";
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URL_COLLECTION_NAME);
        }
    }
}
