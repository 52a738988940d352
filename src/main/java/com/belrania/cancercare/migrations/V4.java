/*
 * Migration step that replaces the TRACKER_RECORD table with one keyed by an integer id, holding
 * profile, event and component ids, an integer date and a text note.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.cancercare.provider.TrackerRecordProvider.Records;

public class V4 implements Migration
{

    @Override
    public void migrate(Context context, SQLiteDatabase db)
    {
        createRecordTable(db);
    }

    private void createRecordTable(SQLiteDatabase db)
    {
        // Dropping first lets the step run on a database that already has the table, at the cost
        // of any rows in it.
        db.execSQL("DROP TABLE IF EXISTS TRACKER_RECORD");

        db.execSQL("CREATE TABLE TRACKER_RECORD (" + Records.Column._ID + " INTEGER PRIMARY KEY,"
                + Records.Column.PROFILE_ID + " INTEGER," + Records.Column.EVENT_ID + " INTEGER,"
                + Records.Column.COMPONENT_ID + " INTEGER," + Records.Column.DATE + " INTEGER,"
                + Records.Column.NOTE + " TEXT" + ");");
    }
}
