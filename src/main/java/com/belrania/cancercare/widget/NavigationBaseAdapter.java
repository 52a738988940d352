/*
 * Keeps the navigation items in the order they are added and lets the item at each position build
 * its own row.
 */
package com.belrania.cancercare.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the navigation menu; each item draws its own row.
 */
public class NavigationBaseAdapter extends BaseAdapter {
	private final List<NavigationBaseItem> items = new ArrayList<NavigationBaseItem>();

	public NavigationBaseAdapter(Activity activity) {
	}

	public void add(NavigationBaseItem item) {
		items.add(item);
		// Tells the attached list to redraw so the new entry shows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NavigationBaseItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids; add only appends, so an item keeps its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(position, convertView, parent);
	}
}
