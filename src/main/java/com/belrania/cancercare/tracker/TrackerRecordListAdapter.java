/*
 * Lists tracker records, one row per record showing its date and detail text. Row views are
 * recycled: a new row is inflated only when none is passed in, and its TextViews are kept in a
 * ViewHolder stored as the view's tag. Rows alternate between two background colours.
 */
package com.belrania.cancercare.tracker;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.belrania.cancercare.R;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class TrackerRecordListAdapter extends ArrayAdapter<TrackerRecord> {
	private final Activity context;
	private final List<TrackerRecord> records;
	
	public TrackerRecordListAdapter(Activity context, List<TrackerRecord> records) {
		super(context, R.layout.general_item_list, records);
		this.context = context;
		this.records = records;		
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A new row is inflated only when no recycled view exists; its holder goes into the tag so
		// later calls skip findViewById.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.tracker_record_list_entry, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView)view.findViewById(R.id.date);
			viewHolder.note = (TextView)view.findViewById(R.id.note);
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)view.getTag();
		}	
	
		// Alternate row backgrounds
		view.setBackgroundColor(((position % 2) == 0)
				? context.getResources().getColor(android.R.color.background_light) : Color.WHITE);
		
		// Reads from the same list passed to the superclass. Even positions got the light system
		// background above, odd ones white: position 0 light, 1 white, 2 light.
		TrackerRecord record = records.get(position);
		viewHolder.date.setText(record.getDate());
		viewHolder.note.setText(record.getDetail());
		
		return view;
	}
	
	static class ViewHolder {
		protected TextView date;
		protected TextView note;
	}
}
