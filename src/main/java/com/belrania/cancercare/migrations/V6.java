/*
 * Migration step that removes the BLOOD_COMPONENT table, if it exists, together with its rows.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class V6 implements Migration
{

    @Override
    public void migrate(Context context, SQLiteDatabase db)
    {

        db.execSQL("DROP TABLE IF EXISTS BLOOD_COMPONENT");
    }
}
