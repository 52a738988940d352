/*
 * Reads tracker records for one profile from the tracker record content provider. The instance
 * load queries rows that match the profile and component, builds a TrackerRecord for each row with
 * its component and event id, loads it and appends it to the list returned by getList. queryCount
 * runs the same query but returns only the row count. The static load finds a single record by
 * profile and event id. Every query closes its cursor in a finally block.
 */
package com.belrania.cancercare.tracker;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.provider.TrackerRecordProvider;

import java.util.ArrayList;
import java.util.List;

public class TrackerRecordCollection {
	private final Profile profile;
	private final ContentResolver contentResolver;
	private final TrackerComponent component;
	/**
	 * Filled only by load(), which appends without clearing, so calling it twice lists each record
	 * twice.
	 */
	private final List<TrackerRecord> records;
	
	public TrackerRecordCollection(Profile profile,
			ContentResolver contentResolver,TrackerComponent component){
		super();
		this.profile=profile;
		this.contentResolver=contentResolver;
		this.component=component;
		
		this.records=new ArrayList<TrackerRecord>();
	}

	public List<TrackerRecord> getList() {
		return records;
	}
	
	/**
	 * Records arrive in the provider's default sort order.
	 */
	public void load(){
		Cursor c=null;
		try {
			String[] PROJECTION = new String[] { 
					TrackerRecordProvider.Records.Column._ID.toString(),
					TrackerRecordProvider.Records.Column.EVENT_ID.toString()
			};
			// Profile and component ids are bound to the two ? placeholders rather than
			// concatenated into the selection.
			c = contentResolver.query(
					TrackerRecordProvider.Records.CONTENT_URI,
					PROJECTION,
					new StringBuilder()
						.append(TrackerRecordProvider.Records.Column.PROFILE_ID.toString())
						.append("=? AND ")
						.append(TrackerRecordProvider.Records.Column.COMPONENT_ID.toString())
						.append("=?")
						.toString(),
					new String[]{String.valueOf(profile.getId()),String.valueOf(component.getId())},
					TrackerRecordProvider.Records.DEFAULT_SORT_ORDER);

			while(c.moveToNext()){
				int recordId=c.getInt(c
						.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column._ID.toString()));
				
				int eventId=c.getInt(c
						.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column.EVENT_ID.toString()));
				
				// Component and event id are set before load() so the record carries them while it
				// loads its own data.
				TrackerRecord record=new TrackerRecord(recordId, profile,contentResolver);
				record.setComponent(component);
				record.setEventId(eventId);
				record.load();
				records.add(record);
			}
		} finally {
			// The cursor is closed even if a column lookup or a record load throws.
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Returns null when no row matches and uses only the first row if several match; unlike the
	 * instance load, it does not set a component.
	 */
	public static TrackerRecord load(Profile profile,int eventId,ContentResolver contentResolver){
		TrackerRecord record=null;
		
		Cursor c=null;
		try {
			String[] PROJECTION = new String[] { 
					TrackerRecordProvider.Records.Column._ID.toString()
			};
			c = contentResolver.query(
					TrackerRecordProvider.Records.CONTENT_URI,
					PROJECTION,
					new StringBuilder()
						.append(TrackerRecordProvider.Records.Column.PROFILE_ID.toString())
						.append("=? AND ")
						.append(TrackerRecordProvider.Records.Column.EVENT_ID.toString())
						.append("=?")
						.toString(),
					new String[]{String.valueOf(profile.getId()),String.valueOf(eventId)},
					TrackerRecordProvider.Records.DEFAULT_SORT_ORDER);
			if(c.moveToNext()){
				int recordId=c.getInt(c
							.getColumnIndexOrThrow(TrackerRecordProvider.Records.Column._ID.toString()));
					
				record=new TrackerRecord(recordId, profile,contentResolver);
				record.setEventId(eventId);
				record.load();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return record;
	}

	public int queryCount(){
		Cursor c=null;
		try {
			String[] PROJECTION = new String[] { 
					TrackerRecordProvider.Records.Column._ID.toString(),
					TrackerRecordProvider.Records.Column.EVENT_ID.toString()
			};
			c = contentResolver.query(
					TrackerRecordProvider.Records.CONTENT_URI,
					PROJECTION,
					new StringBuilder()
						.append(TrackerRecordProvider.Records.Column.PROFILE_ID.toString())
						.append("=? AND ")
						.append(TrackerRecordProvider.Records.Column.COMPONENT_ID.toString())
						.append("=?")
						.toString(),
					new String[]{String.valueOf(profile.getId()),String.valueOf(component.getId())},
					TrackerRecordProvider.Records.DEFAULT_SORT_ORDER);
			// The count is read before the finally block closes the cursor.
			return c.getCount();
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}
}
