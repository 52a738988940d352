package com.belrania.cancercare.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrania.cancercare.migrations.Migration;
import com.belrania.cancercare.migrations.V1;
import com.belrania.cancercare.migrations.V2;
import com.belrania.cancercare.migrations.V3;
import com.belrania.cancercare.migrations.V4;
import com.belrania.cancercare.migrations.V5;
import com.belrania.cancercare.migrations.V6;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * All the migrations to apply after the corresponding version number
     */
    private static final SortedMap<Integer, Migration> ALL_MIGRATIONS = new TreeMap<>();

    static {
        // Each key is the schema version its migration produces. onUpgrade selects by key range,
        // so a new migration must take the next integer.
        ALL_MIGRATIONS.put(1, new V1());
        ALL_MIGRATIONS.put(2, new V2());
        ALL_MIGRATIONS.put(3, new V3());
        ALL_MIGRATIONS.put(4, new V4());
        ALL_MIGRATIONS.put(5, new V5());
        ALL_MIGRATIONS.put(6, new V6());

    }

    private Context context;

    public DatabaseHelper(Context context) {
        // The database version is the highest key, currently 6, so registering a migration raises
        // it. Without an onDowngrade override, opening a newer file uses SQLiteOpenHelper's
        // default, which refuses the downgrade.
        super(context, "cancercare.db", null, ALL_MIGRATIONS.lastKey());
        this.context = context;
    }

    /**
     * Calls all migrations to create db.
     *
     * @param db the db file to create.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("CancerCareProvider", "Creating DB");
        // A new file runs every migration from 1 upward. SQLiteOpenHelper wraps this in a
        // transaction, so if a migration throws, the schema is rolled back.
        executeMigrations(db, ALL_MIGRATIONS.keySet());
    }

    /**
     * Calls the specified migrations in order by version to transform the db.
     *
     * @param db       the db to alter.
     * @param versions the migrations to execute in version number order.
     */
    private void executeMigrations(SQLiteDatabase db, Set<Integer> versions) {
        // Runs in the set's iteration order. Both callers pass TreeMap key sets, which ascend, so
        // migrations run lowest version first.
        for (Integer number : versions) {
            Log.i("CancerCareProvider", "Migrating to version " + number);
            Migration migration = ALL_MIGRATIONS.get(number);
            migration.migrate(context, db);
        }
    }

    /**
     * Calls the necessary migrations to bring the database up to the current version.
     *
     * @param db         the db to upgrade.
     * @param oldVersion the old db version.
     * @param newVersion the new db version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("CancerCareProvider", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // subMap excludes its upper key, hence the +1 on both ends. For example, upgrading from 3
        // to 6 runs keys 4, 5 and 6.
        SortedMap<Integer, Migration> migrations = ALL_MIGRATIONS.subMap(oldVersion + 1, newVersion + 1);

        executeMigrations(db, migrations.keySet());
    }
}
