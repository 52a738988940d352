/*
 * Loads a profile's blood tests through a content resolver. It can load all of them into a list
 * this instance keeps, or, through the static method, the one test tied to a calendar event. Both
 * paths query only ids. Each BloodTest is then built with the profile and resolver, given its
 * event id, and filled by its own load(). Cursors are closed in finally blocks even when a read
 * throws.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.BloodTestProvider;

import java.util.ArrayList;
import java.util.List;

public class BloodTestCollection {
	private final Profile profile;
	/**
	 * Filled by load() and handed out as the same list by getBloodTests. load() appends without
	 * clearing the list first.
	 */
	private final List<BloodTest> bloodTests;
	private final ContentResolver contentResolver;

	public BloodTestCollection(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
		this.bloodTests = new ArrayList<BloodTest>();
	}

	public List<BloodTest> getBloodTests() {
		return bloodTests;
	}

	public void load() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(BloodTestProvider.Tests.CONTENT_URI, 
					new String[] { BloodTestProvider.Tests.Column._ID.toString(), BloodTestProvider.Tests.Column.EVENT_ID.toString() }, 
					BloodTestProvider.Tests.Column.PROFILE_ID.toString() + "=?", 
					new String[] { String.valueOf(profile.getId()) }, 
					BloodTestProvider.Tests.DEFAULT_SORT_ORDER);

			// Each matching row yields one BloodTest, added in the provider's default sort order.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(BloodTestProvider.Tests.Column._ID.toString()));
				int eventId = cursor.getInt(cursor.getColumnIndexOrThrow(BloodTestProvider.Tests.Column.EVENT_ID.toString()));

				BloodTest bloodTest = new BloodTest(id, profile, contentResolver);
				bloodTest.setEventId(eventId);
				bloodTest.load();

				bloodTests.add(bloodTest);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static BloodTest load(Profile profile, int eventId, ContentResolver contentResolver) {
		BloodTest bloodTest = null;

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(BloodTestProvider.Tests.CONTENT_URI, 
					new String[] { BloodTestProvider.Tests.Column._ID.toString() }, 
					BloodTestProvider.Tests.Column.PROFILE_ID.toString() + "=? AND " + BloodTestProvider.Tests.Column.EVENT_ID.toString() + "=?", 
					new String[] { String.valueOf(profile.getId()), String.valueOf(eventId) }, 
					BloodTestProvider.Tests.DEFAULT_SORT_ORDER);

			// Only the first matching row is used. With no match the result stays null, and
			// CalendarEvent.loadChild answers that by creating an unsaved test.
			if (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(BloodTestProvider.Tests.Column._ID.toString()));

				bloodTest = new BloodTest(id, profile, contentResolver);
				bloodTest.setEventId(eventId);
				bloodTest.load();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return bloodTest;
	}

}
