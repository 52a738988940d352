package com.belrania.cancercare.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.belrania.cancercare.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of all tracker fields, read once from the raw resource tracker_fields. Each
 * field's preferred flag comes from shared preferences. Lookups throw IllegalStateException until
 * getInstance has been called.
 */
public class TrackerFieldFactory {

	private static TrackerFieldFactory INSTANCE = null;
	private static List<TrackerField> FIELDS = null;
	static SparseArray<List<TrackerField>> trackerMap = null;
	private static Context context;

	private TrackerFieldFactory(Context context) {
		TrackerFieldFactory.context = context;
		TrackerFieldFactory.FIELDS = new ArrayList<TrackerField>();
	}

	/**
	 * The first context passed in is kept. Later calls ignore their argument.
	 */
	public static TrackerFieldFactory getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TrackerFieldFactory(context);
		}
		return INSTANCE;
	}

	public static List<TrackerField> getList() {
		return FIELDS;
	}

	public static TrackerField findById(int id) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		TrackerField thisField = null;
		for (final TrackerField field : FIELDS) {
			if (id == field.getId()) {
				thisField = field;
				break;
			}
		}
		return thisField;
	}

	/**
	 * Each call returns a new list, which is empty when no field belongs to the component.
	 */
	public static List<TrackerField> findByComponentId(int componentId) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		final List<TrackerField> fields = new ArrayList<TrackerField>();
		for (final TrackerField field : FIELDS) {
			if (componentId == field.getComponentId()) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Like the method above, but a field must also have the given type.
	 */
	public static List<TrackerField> findByComponentId(int componentId, int type) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		final List<TrackerField> fields = new ArrayList<TrackerField>();
		for (final TrackerField field : FIELDS) {
			if (componentId == field.getComponentId() && field.getType() == type) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * The first field whose name matches, ignoring case, is returned, or null if none does. name
	 * must be non-null.
	 */
	public static TrackerField findByName(String name) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		TrackerField thisField = null;
		for (final TrackerField field : FIELDS) {
			if (name.equalsIgnoreCase(field.getName())) {
				thisField = field;
				break;
			}
		}
		return thisField;
	}

	public static void load() {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		// Loading happens only while the list is empty, so repeated calls after a successful load
		// do nothing.
		if (FIELDS.size() <= 0) {
			// Preferences are read only here. A preference changed after loading is not reflected
			// in the loaded fields.
			final SharedPreferences prefs = context.getSharedPreferences(
					"com.belrania.cancercare", Context.MODE_PRIVATE);

			final InputStream inputStream = context.getResources()
					.openRawResource(R.raw.tracker_fields);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			StringBuilder builder = new StringBuilder();
			try {
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					// Lines are trimmed, blank lines are dropped, and the rest are joined with no
					// separator before parsing.
					line = line.trim();
					if (line.length() > 0) {
						builder.append(line);
					}
				}
				reader.close();
				JSONArray jsonArray = new JSONArray(builder.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TrackerField field = new TrackerField(jsonObject.getInt(
							"id"));
					field.setComponentId(jsonObject.getInt("cid"));
					field.setName(jsonObject.getString("name"));
					field.setUnit(jsonObject.getString("unit"));
					field.setHighValue(jsonObject.getDouble("max"));
					field.setLowValue(jsonObject.getDouble("min"));
					field.setWeight(jsonObject.getInt("weight"));
					field.setType(jsonObject.getInt("type"));
					// preference key is "<componentId>.<fieldId>"
					boolean preferred = prefs.getBoolean(field.getComponentId()+"."+field.getId(), false);
					field.setPreferred(preferred);
					FIELDS.add(field);
				}
			} catch (Exception e) {
				Log.e(TrackerFieldFactory.class.getName(),
						"loading tracker fields:", e);
			}
		}
	}

}
