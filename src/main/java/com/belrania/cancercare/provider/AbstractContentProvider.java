package com.belrania.cancercare.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Gives one table of the app's database (opened through DatabaseHelper) as a content provider.
 * The collection URI (content://authority/collection) addresses the whole table and the item URI
 * (content://authority/collection/#) the row with that id. Every change notifies observers of the
 * URI and broadcasts the provider's update intent.</p>
 */
public abstract class AbstractContentProvider extends ContentProvider {
    /**
     * UriMatcher code of the collection URI.
     */
    protected static final int COLLECTION = 1;
    /**
     * UriMatcher code of the item URI.
     */
    protected static final int ELEMENT = 2;

    /**
     * The inserters by UriMatcher code. A URI whose code has no inserter takes no inserts.
     */
    protected final Map<Integer, ElementInserterImpl> elementInserters = new HashMap<Integer, ElementInserterImpl>();

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String authority;
    private final String urlCollectionName;
    private final String tableName;
    private final String updateIntent;
    private final String nullColumnHack;
    private final String idColumn;
    private final Uri contentUri;
    private final String[] fullProjection;
    private String defaultSortOrder;
    private DatabaseHelper databaseHelper;

    /**
     * @param nullColumnHack the column SQLite sets to NULL when an insert brings no values.
     * @param idColumn       the column the item URI's id is matched against.
     * @param fullProjection the columns a query returns when it names none.
     */
    public AbstractContentProvider(String authority, String urlCollectionName, String tableName, String updateIntent,
            String nullColumnHack, String idColumn, Uri contentUri, String[] fullProjection) {
        this.authority = authority;
        this.urlCollectionName = urlCollectionName;
        this.tableName = tableName;
        this.updateIntent = updateIntent;
        this.nullColumnHack = nullColumnHack;
        this.idColumn = idColumn;
        this.contentUri = contentUri;
        this.fullProjection = fullProjection;
        uriMatcher.addURI(authority, urlCollectionName, COLLECTION);
        uriMatcher.addURI(authority, urlCollectionName + "/#", ELEMENT);
    }

    /**
     * The order used when a query gives none.
     */
    protected void setDefaultSortOrder(String defaultSortOrder) {
        this.defaultSortOrder = defaultSortOrder;
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = match(uri) == COLLECTION ? "vnd.android.cursor.dir" : "vnd.android.cursor.item";
        return type + "/vnd." + authority + "." + urlCollectionName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, projection == null ? fullProjection : projection,
                where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, TextUtils.isEmpty(sortOrder) ? defaultSortOrder : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ElementInserterImpl inserter = elementInserters.get(match(uri));
        if (inserter == null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Uri elementUri = inserter.insert(databaseHelper.getWritableDatabase(), values);
        changed(elementUri);
        return elementUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(tableName, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().delete(tableName,
                where(uri, selection), whereArgs(uri, selectionArgs));
        changed(uri);
        return count;
    }

    private int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * On an item URI, the id comes first as a parameter, ahead of the caller's own selection; on
     * the collection URI the caller's selection stays as it is.
     */
    private String where(Uri uri, String selection) {
        return match(uri) != ELEMENT ? selection
                : idColumn + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) != ELEMENT) {
            return selectionArgs;
        }
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        args[0] = uri.getLastPathSegment();
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, length);
        }
        return args;
    }

    /**
     * Tells observers of the URI and broadcasts the provider's update intent.
     */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().sendBroadcast(new Intent(updateIntent));
    }

    /**
     * Inserts one row into the provider's table. The columns given to the constructor are always
     * written: one missing from the values is added as NULL by addDefaultValues, which a provider
     * may extend.
     */
    protected class ElementInserterImpl {
        private final String[] columns;

        public ElementInserterImpl(String... columns) {
            this.columns = columns;
        }

        protected void addDefaultValues(ContentValues values) {
            for (String column : columns) {
                if (!values.containsKey(column)) {
                    values.putNull(column);
                }
            }
        }

        /**
         * @return the item URI of the new row.
         */
        public Uri insert(SQLiteDatabase db, ContentValues initialValues) {
            ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
            addDefaultValues(values);
            long rowId = db.insert(tableName, nullColumnHack, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + contentUri);
            }
            return ContentUris.withAppendedId(contentUri, rowId);
        }
    }
}
