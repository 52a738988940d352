/*
 * Shows a dialog legend that lists each CalendarEvent.Type with its name and icon; tapping any row
 * only closes the dialog. prepareBuilder builds two parallel arrays in enum order, holding the
 * names and the types, and EventArrayAdapter reads both arrays by row position.
 */
package com.belrania.cancercare.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.TextView;

public  class CalendarHelpFragment extends DialogFragment {

	public CalendarHelpFragment() {
		setDialogType(DialogType.AlertDialog);
	}

	
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle(getString(R.string.calendar_legend));
		
		prepareBuilder(builder);
		
		return builder.create();

	}
	
	protected void prepareBuilder(AlertDialog.Builder builder) {
		
		// Index i of events and of eventTypes describes the same enum constant, which getView
		// depends on.
		String[] events = new String[CalendarEvent.Type.values().length];
		CalendarEvent.Type[] eventTypes = CalendarEvent.Type.values();
		for(int i = 0; i<eventTypes.length; i++){
			events[i] = this.getString(CalendarEvent.Type.values()[i].getName());
		}
		
		ArrayAdapter<?> options = new EventArrayAdapter(getSupportActivity(), R.layout.event_spinner_row, events, eventTypes);
		builder.setAdapter(options, LIST_CLICK_LISTENER);
	
	}
	
	/**
	 * The listener is shared by every instance and dismisses the dialog whichever row is tapped.
	 */
	private static final DialogInterface.OnClickListener LIST_CLICK_LISTENER = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}};
		
	
	/**
	 * The adapter is an inner class because it uses the enclosing fragment's layout inflater.
	 */
	public class EventArrayAdapter extends ArrayAdapter<String>{
		private String[] events;
		private CalendarEvent.Type[] eventTypes;
		
		public EventArrayAdapter(Context context,
				int textViewResourceId, String[] objects, CalendarEvent.Type[] eventTypes) {
			super(context, textViewResourceId, objects);
			this.events = objects;
			this.eventTypes = eventTypes;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated from event_spinner_row, and its label and icon are taken from
			// the same position in the two parallel arrays.
			View row = CalendarHelpFragment.this.getLayoutInflater().inflate(R.layout.event_spinner_row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.event);
			label.setText(events[position]);
			ImageView legend = (ImageView) row.findViewById(R.id.legend);
			legend.setImageResource(eventTypes[position].getImage());
			return row;
		}

	}
}
