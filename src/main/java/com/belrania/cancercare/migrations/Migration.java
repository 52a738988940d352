/*
 * Contract for one schema step, run on an open database.
 */
package com.belrania.cancercare.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface Migration {
	public void migrate(Context context, SQLiteDatabase db);
}
