/*
 * Migration step that replaces the FIELD_POINT table with one linking a record id and a field id
 * to a REAL value.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.provider.FieldPointProvider.Points;

public class V5 implements Migration
{

    private void createPointTable(SQLiteDatabase db)
    {
        // Any existing FIELD_POINT rows are discarded before the table is created again.
        db.execSQL("DROP TABLE IF EXISTS FIELD_POINT");

        db.execSQL("CREATE TABLE FIELD_POINT (" + Points.Column._ID + " INTEGER PRIMARY KEY,"
                + Points.Column.RECORD_ID + " INTEGER," + Points.Column.FIELD_ID + " INTEGER,"
                + Points.Column.VALUE + " REAL" + ");");
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db)
    {
        createPointTable(db);
    }
}
