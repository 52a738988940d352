package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.ProfileProvider;

import java.util.ArrayList;
import java.util.List;

public class ProfileCollection {
	private final ContentResolver contentResolver;
	private final List<Profile> profiles;

	public ProfileCollection(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		this.profiles = new ArrayList<Profile>();
	}

	public List<Profile> getProfiles() {
		return profiles;
	}

	/**
	 * Appends to the list without clearing it, so calling this twice lists each profile twice.
	 * Each profile then runs its own two queries while this cursor stays open.
	 */
	public void load() {
		// load profiles
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ProfileProvider.Profiles.CONTENT_URI,
					new String[] { ProfileProvider.Profiles.Column._ID.toString() },
					null,
					null,
					ProfileProvider.Profiles.DEFAULT_SORT_ORDER);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileProvider.Profiles.Column._ID
						.toString()));
				Profile profile = new Profile(id, contentResolver);
				profile.load();
				profiles.add(profile);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * get the active profile
	 * 
	 * @return the active profile, or null if none is active
	 */
	public Profile getActiveProfile() {
		// Returns the first active profile in the provider's default sort order. If several are
		// active, the later ones are never returned.
		for (Profile profile : profiles)
			if (profile.isActive())
				return profile;
		return null;
	}
	
	/**
	 * check if there are more than 1 profile
	 * 
	 * @return true if more than one profile is loaded
	 */
	public boolean hasMultipleProfiles() {
		return profiles.size() > 1;
	}
}
