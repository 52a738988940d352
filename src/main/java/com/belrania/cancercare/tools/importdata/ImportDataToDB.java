package com.belrania.cancercare.tools.importdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportDataToDB {
	private static final String TAG = "ImportDataToDB";
	SQLiteDatabase db;
	HashMap<String, String[]> currentDbInfo;
	
	/**
	 * 
	 * @param db
	 *            The database to import the data into
	 */
	public ImportDataToDB(SQLiteDatabase db) {
		this.db = db;
		this.currentDbInfo = getCurrentDbInfo();
	}

	/**
	 * 
	 * @param jsonObjects
	 *            An ArrayList containing the data in JSONObject format
	 * @throws JSONException
	 */
	public void insertData(ArrayList<JSONObject> jsonObjects) throws JSONException {
		for (JSONObject jsonObject : jsonObjects) {
			String tablename = jsonObject.getString("tablename");
			JSONArray data = jsonObject.getJSONArray("rowData");
			int dataSize = data.length();
			if (currentDbInfo.containsKey(tablename) && dataSize > 0) {
				String[] currentDbColumns = currentDbInfo.get(tablename);
				deleteDataFromTable(tablename);
				Log.d(TAG, "Deleted data from table " + tablename);
				for(int i = 0; i < dataSize; i++) {
					JSONObject row = data.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (String columnName : currentDbColumns) {
						// Columns missing from the imported row are left out
						if (!row.isNull(columnName)) {
							values.put(columnName, row.getString(columnName));
						}
					}
					db.insert(tablename, null, values);
					Log.d(TAG, "Imported data on table " + tablename);
				}
			}
		}
	}
	
	/**
	 * Deletes all data from tablename
	 * @param tablename
	 */
	private void deleteDataFromTable(String tablename) {
		db.execSQL("delete from " + tablename);
	}

	/**
	 * @return The Series of tables in an ArrayList
	 */
	private ArrayList<String> getTableNames() {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				result.add(cursor.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 
	 * @return  Info on all tables and columns, a <"tablename", columnNames[]> relationship
	 */
	private HashMap<String, String[]> getCurrentDbInfo() {
		HashMap<String, String[]> result = new HashMap<String, String[]>();
		ArrayList<String> tablenames = getTableNames();
		for (String tablename : tablenames) {
			Cursor cursor = db.rawQuery("SELECT * FROM " + tablename + " LIMIT 0",
					null);
			String[] columnNames = cursor.getColumnNames();
			result.put(tablename, columnNames);
			cursor.close();
		}
		return result;
	}
}
