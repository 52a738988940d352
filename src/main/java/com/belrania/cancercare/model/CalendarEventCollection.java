/*
 * Loads a profile's calendar events from CalendarEventProvider: all of them, those on one local
 * day, or one by id. Each path queries only row ids. It then builds a CalendarEvent per id and
 * lets that event's load() read the full row and its child. Cursors are closed in finally blocks
 * even when a read throws.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.CalendarEventProvider;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventCollection {
	private final Profile profile;
	private final ContentResolver contentResolver;

	public CalendarEventCollection(Profile profile, ContentResolver contentResolver) {
		this.profile = profile;
		this.contentResolver = contentResolver;
	}

	public List<CalendarEvent> load() {
		List<CalendarEvent> list = new ArrayList<CalendarEvent>();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(CalendarEventProvider.Events.CONTENT_URI, 
					new String[] { CalendarEventProvider.Events.Column._ID.toString() }, 
					CalendarEventProvider.Events.Column.PROFILE_ID.toString() + "=?", 
					new String[] { String.valueOf(profile.getId()) }, 
					CalendarEventProvider.Events.DEFAULT_SORT_ORDER);

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarEventProvider.Events.Column._ID.toString()));

				CalendarEvent calendarEvent = new CalendarEvent(id, profile, contentResolver);
				calendarEvent.load();
				list.add(calendarEvent);
			}

			return list;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * date(x/1000,'unixepoch') reads the stored milliseconds as a UTC day, while formatDate gives
	 * a local day. Widening the window by one day on each side covers that offset, and sameDate
	 * then keeps only events on the requested local day. For example, an event just after local
	 * midnight in a zone ahead of UTC has a UTC day one earlier, yet it still falls inside the
	 * window.
	 */
	public List<CalendarEvent> load(long date) {
		List<CalendarEvent> list = new ArrayList<CalendarEvent>();

		Cursor cursor = null;
		try {
			// get all the records within a day before and after the date,
			// then keep only those that fall on the same date
			cursor = contentResolver.query(CalendarEventProvider.Events.CONTENT_URI, 
					new String[] { CalendarEventProvider.Events.Column._ID.toString() }, 
					CalendarEventProvider.Events.Column.PROFILE_ID.toString() + "=? AND "
							+ "date(" + CalendarEventProvider.Events.Column.DATE.toString() + "/1000, 'unixepoch') >= date('" + CalendarEvent.formatDate(date) + "', '-1 day') and "
							+ "date(" + CalendarEventProvider.Events.Column.DATE.toString() + "/1000, 'unixepoch') <= date('" + CalendarEvent.formatDate(date) + "', '1 day')", 
					new String[] { String.valueOf(profile.getId()) }, 
					CalendarEventProvider.Events.DEFAULT_SORT_ORDER);

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarEventProvider.Events.Column._ID.toString()));

				CalendarEvent calendarEvent = new CalendarEvent(id, profile, contentResolver);
				calendarEvent.load();
				// Every candidate is fully loaded before this filter, including those it drops.
				if (CalendarEvent.sameDate(calendarEvent.getDate(), date)) {
					list.add(calendarEvent);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Returns null when no row matches this profile and id, which shows as type staying null after
	 * load(). A stored row whose type index has no constant also gives null.
	 */
	public CalendarEvent load(int id) {
		CalendarEvent event = new CalendarEvent(id, profile, contentResolver);
		event.load();
		if (event.getType() == null)
			return null;
		else
			return event;
	}
}
