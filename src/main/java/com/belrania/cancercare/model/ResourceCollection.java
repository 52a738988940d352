/*
 * Loads every resource in the provider's default order. One query fetches the ids, then each id
 * gets its own Resource, whose load() runs a further query for the full row.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollection {
	private final ContentResolver contentResolver;
	private final List<Resource> resources;

	public ResourceCollection(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		this.resources = new ArrayList<Resource>();
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void load() {
		// load resources
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ResourceProvider.Resources.CONTENT_URI,
					new String[] { ResourceProvider.Resources.Column._ID.toString() },
					null,
					null,
					ResourceProvider.Resources.DEFAULT_SORT_ORDER);
			// Entries are appended without clearing the list, so calling load() twice lists each
			// resource twice; getResources returns this same live list.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(ResourceProvider.Resources.Column._ID
						.toString()));
				Resource resource = new Resource(id, contentResolver);
				resource.load();
				resources.add(resource);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

}
