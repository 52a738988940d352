package com.belrania.cancercare.tracker;

import android.content.Context;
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
 * Process-wide holder of all tracker components, read once from the raw resource
 * tracker_components. The lookups and load() throw IllegalStateException until getInstance has
 * been called.
 */
public class TrackerComponentFactory {

	private static TrackerComponentFactory INSTANCE = null;
	private static List<TrackerComponent> COMPONENTS = null;
	static SparseArray<List<TrackerComponent>> trackerMap = null;
	private static Context context;

	private TrackerComponentFactory(Context context) {
		TrackerComponentFactory.context = context;
		TrackerComponentFactory.COMPONENTS = new ArrayList<TrackerComponent>();
	}

	/**
	 * The first context passed in is kept. Later calls ignore their argument.
	 */
	public static TrackerComponentFactory getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TrackerComponentFactory(context);
		}
		return INSTANCE;
	}

	/**
	 * This method does not check INSTANCE. Before getInstance has been called it returns null.
	 */
	public static List<TrackerComponent> getList() {
		return COMPONENTS;
	}

	public static TrackerComponent findById(int id) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		TrackerComponent thisComponent = null;
		// This is a linear scan where the first match wins. It returns null when no component has
		// the id.
		for (final TrackerComponent component : COMPONENTS) {
			if (id == component.getId()) {
				thisComponent = component;
				break;
			}
		}
		return thisComponent;
	}

	public static TrackerComponent findByName(String name) {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		TrackerComponent thisComponent = null;
		for (final TrackerComponent component : COMPONENTS) {
			// The match ignores case, and name must be non-null.
			if (name.equalsIgnoreCase(component.getName())) {
				thisComponent = component;
				break;
			}
		}
		return thisComponent;
	}

	public static void load() {
		if (INSTANCE == null) {
			throw new IllegalStateException("INSTANCE");
		}
		// Loading happens only while the list is empty, so repeated calls after a successful load
		// do nothing.
		if (COMPONENTS.size() <= 0) {
			final InputStream inputStream = context.getResources()
					.openRawResource(R.raw.tracker_components);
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
					// separator. For example, the lines "[" and "{...}" become "[{...}".
					line = line.trim();
					if (line.length() > 0) {
						builder.append(line);
					}
				}
				reader.close();
				JSONArray jsonArray = new JSONArray(builder.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TrackerComponent component = new TrackerComponent(
							jsonObject.getInt("id"));
					component.setName(jsonObject.getString("name"));
					component.setSectionId(jsonObject.getInt("sid"));
					component.setType(jsonObject.getInt("type"));
					component.setSource(jsonObject.getString("source"));
					component.setUrl(jsonObject.getString("url"));
					component.setDescription(jsonObject.getString("desc"));
					COMPONENTS.add(component);
				}
			} catch (Exception e) {
				Log.e(TrackerComponentFactory.class.getName(),
						"creating tracker map", e);
			}
		}
	}

}
