package com.belrania.cancercare.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * One entry of the navigation menu; it draws its own row.
 */
public abstract class NavigationBaseItem {

	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Reuses convertView when it is already a row, otherwise makes a new one.
	 */
	protected NavigationListRowView makeView(View convertView, ViewGroup parent) {
		if (convertView instanceof NavigationListRowView) {
			return (NavigationListRowView) convertView;
		}
		return new NavigationListRowView(parent.getContext());
	}
}
