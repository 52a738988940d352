/*
 * Fills one list row per CalendarEvent with the event type's icon and name, the event's clock time
 * and its subject. Even and odd rows get different backgrounds. Inflated rows keep their child
 * views in a ViewHolder stored as the view tag, so a recycled row is refilled without looking up
 * its views again.
 */
package com.belrania.cancercare.calendar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class CalendarEventArrayAdapter extends ArrayAdapter<CalendarEvent> {
	/**
	 * The format is shared by every adapter instance and shows only the hour and minute in the
	 * default time zone.
	 */
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

	static class ViewHolder {
		protected ImageView legend;
		protected TextView date;
		protected TextView type;
		protected TextView subject;
	}

	private final Activity context;
	/**
	 * getView reads items from this reference, so it must be the same list that was passed to
	 * super.
	 */
	private final List<CalendarEvent> events;

	public CalendarEventArrayAdapter(Activity context,
			List<CalendarEvent> events) {
		super(context, R.layout.calendar_event_list, events);
		this.context = context;
		this.events = events;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A row is inflated and given a holder only when no recycled view is supplied, because
		// recycled rows already carry their holder in the tag.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.calendar_event_entry, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.legend = (ImageView) rowView.findViewById(R.id.legend);
			viewHolder.date = (TextView) rowView.findViewById(R.id.date);
			viewHolder.type = (TextView) rowView.findViewById(R.id.type);
			viewHolder.subject = (TextView) rowView.findViewById(R.id.subject);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Row 0 gets the light theme background and row 1 gets white, alternating from there; the
		// colour is set on every call because a recycled row keeps its old colour.
		int color = (position %2 ==0 )?context.getResources().getColor(android.R.color.background_light) : Color.WHITE;
		rowView.setBackgroundColor(color);
		CalendarEvent e = events.get(position);
		holder.legend.setImageResource(e.getType().getImage());
		// The event date is treated as epoch milliseconds.
		String date = TIME_FORMAT.format(Long.valueOf(e.getDate()));
		// An event at exactly midnight shows no time, so an event at 00:00 displays blank while
		// one at 00:01 displays "00:01".
		if (date.equalsIgnoreCase("00:00")) {
			date = "";
		}
		holder.date.setText(date);
		holder.type.setText(context.getString(e.getType().getName()));
		holder.subject.setText(e.getSubject());
		return rowView;
	}
}
