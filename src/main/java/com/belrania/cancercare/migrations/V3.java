/*
 * Third schema step: recreates an empty ACCOUNT table, then runs V3DataLoader against the same
 * database and context. The table is created before the loader is called.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.provider.AccountProvider;

public class V3 implements Migration {

    @Override
    public void migrate(final Context context, final SQLiteDatabase db) {
        createAccountTable(db);

        final V3DataLoader loader = new V3DataLoader(context, db);
        loader.load();
    }

    private void createAccountTable(final SQLiteDatabase db) {
        // Dropping first means a repeated run discards any stored accounts.
        db.execSQL("DROP TABLE IF EXISTS ACCOUNT");
        // AUTO_LOGIN, LOGGED_IN and ACTIVE are INTEGER flags, and the two dates are INTEGER
        // columns, as in the other tables.
        final String sql = "CREATE TABLE ACCOUNT (" +
                AccountProvider.Accounts.Column._ID + " INTEGER PRIMARY KEY," +
                AccountProvider.Accounts.Column.EMAIL + " TEXT," +
                AccountProvider.Accounts.Column.PASSWORD + " TEXT," +
                AccountProvider.Accounts.Column.SALT + " TEXT," +
                AccountProvider.Accounts.Column.AUTO_LOGIN + " INTEGER," +
                AccountProvider.Accounts.Column.CREATED_DATE + " INTEGER," +
                AccountProvider.Accounts.Column.LOGGED_IN + " INTEGER," +
                AccountProvider.Accounts.Column.LOGIN_DATE + " INTEGER," +
                AccountProvider.Accounts.Column.ACTIVE + " INTEGER);";
        db.execSQL(sql);
    }
}
