/*
 * Shows one legend icon for each event type that appears as a key in the given map; the map's
 * Integer values are never read here. The keys are copied into a list at construction, so
 * positions follow the map's key iteration order.
 */
package com.belrania.cancercare.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEvent.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarEventLegendAdapter extends BaseAdapter {
	private Context context;
	private Map<Type, Integer> eventTypes;

	private List<Type> eventTypeList;

	public CalendarEventLegendAdapter(Context context,
			Map<Type, Integer> eventTypes) {
		this.context = context;
		this.eventTypes = eventTypes;
		eventTypeList = new ArrayList<CalendarEvent.Type>();
		// getCount uses the map's size while getItem and getView use this copied list, so the two
		// only agree while the map stays unchanged after construction.
		eventTypeList.addAll(this.eventTypes.keySet());
	}

	@Override
	public int getCount() {
		return eventTypes.size();
	}

	@Override
	public Type getItem(int position) {
		return eventTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable if the order of types
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		// Only a freshly inflated row gets a holder; a recycled row reuses the one in its tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.calendar_event_legend,null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.legendImage = (ImageView) rowView
					.findViewById(R.id.legend);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Type type = eventTypeList.get(position);
		// Each Type supplies its own drawable id through getImage.
		holder.legendImage.setImageResource(type.getImage());
		return rowView;

	}
	
	static class ViewHolder {
		protected ImageView legendImage;
	}

}
