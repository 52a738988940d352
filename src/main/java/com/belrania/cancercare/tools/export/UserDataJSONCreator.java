package com.belrania.cancercare.tools.export;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataJSONCreator {

	private final static String TAG = "UserDataJSONCreator";
	
	public UserDataJSONCreator() {
	}
	
	public JSONArray tablesToJSONArray(SQLiteDatabase db) throws JSONException {
		JSONArray result = new JSONArray();
		ArrayList<String> tableNames = getTableNames(db);
		for (String tablename : tableNames) {
			result.put(tableToJSON(db, tablename));
		}
		return result;
	}
	
	/**
	 * 
	 * @param db
	 *            Database containing tablename
	 * @param tablename
	 *            The name of the table to be put in JSON format
	 * @return The table data in JSON format
	 * @throws JSONException
	 */
	private JSONObject tableToJSON(SQLiteDatabase db, String tablename) throws JSONException {
		JSONObject result = new JSONObject();
		String tableKey = "tablename";
		String rowDataKey = "rowData";
		String dbVersionKey = "databaseVersion";
		String[] columnNames = getColumnNames(db, tablename);
		JSONArray rowData = getRowDataToJSON(db, tablename, columnNames);
		result.put(tableKey, tablename);
		result.put(dbVersionKey, db.getVersion());
		result.put(rowDataKey, rowData);
		Log.d(TAG, "JSON data: " + tablename + ", " + rowData.length() + " rows");
		return result;
	}

	/**
	 * 
	 * @param db
	 *            Database containing tablename
	 * @param tablename
	 *            Table the data that is being retrieved
	 * @param columnNames
	 *            The names of the columns containing the data
	 * @return Data from tablename in JSONObject format
	 * @throws JSONException
	 */
	private JSONArray getRowDataToJSON(SQLiteDatabase db, String tablename, String[] columnNames)
			throws JSONException {
		Cursor cursor = db.rawQuery("Select * from " + tablename, null);
		JSONArray result = new JSONArray();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			JSONObject rowInfo = new JSONObject();
			for (int i = 0; i < columnNames.length; i++) {
				String data = cursor.getString(i);
				rowInfo.put(columnNames[i], data == null ? JSONObject.NULL : data);
			}
			result.put(rowInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * @param db
	 *            The database from which the table names will be extracted
	 * @return The table names from db
	 */
	private ArrayList<String> getTableNames(SQLiteDatabase db) {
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
	 * @param db
	 *            The database containing the tablename
	 * @param tablename
	 *            The table from which column names will be extracted
	 * 
	 * @return Column names of tablename
	 */
	private String[] getColumnNames(SQLiteDatabase db, String tablename) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tablename + " LIMIT 0",
				null);
		int count = cursor.getColumnCount();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = cursor.getColumnName(i);
		}
		cursor.close();
		return result;
	}

}
