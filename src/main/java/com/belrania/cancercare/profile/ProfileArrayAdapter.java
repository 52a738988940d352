/*
 * Builds one list row per profile, showing its display name and, only on the active profile, a
 * label with an online icon. Rows are recycled. A ViewHolder stored as the view's tag keeps the
 * two TextViews, so findViewById runs only when a row is first inflated.
 */
package com.belrania.cancercare.profile;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Profile;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class ProfileArrayAdapter extends ArrayAdapter<Profile> {

	private final Activity context;
	private final List<Profile> profiles;

	static class ViewHolder {
		protected TextView name;
		protected TextView active;
	}

	public ProfileArrayAdapter(Activity context, List<Profile> profiles) {
		super(context, R.layout.general_item_list, profiles);
		this.context = context;
		this.profiles = profiles;
	}

	/**
	 * Returns the list getView reads from, so a caller that refills it and calls
	 * notifyDataSetChanged changes what is drawn.
	 */
	public List<Profile> getList() {
		return profiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(
					R.layout.profile_list_entry, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.active = (TextView) view.findViewById(R.id.active);
			view.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// Alternate rows: light background and white
		view.setBackgroundColor(position % 2 == 0 ? context.getResources()
				.getColor(android.R.color.background_light) : Color.WHITE);
		final Profile profile = profiles.get(position);
		String name = profile.getDisplayName();
		holder.name.setText(name);
		boolean active = profile.isActive();
		// Both branches set visibility because a recycled row may still show the label from
		// another profile.
		if (active) {
			holder.active.setVisibility(View.VISIBLE);
			holder.active.setText("Current active profile");
			Drawable activeImage = context.getResources().getDrawable(
					R.drawable.presence_online);
			holder.active
					.setCompoundDrawablesWithIntrinsicBounds(activeImage, null,
							null, null);
		} else {
			holder.active.setVisibility(View.GONE);
		}
		return view;
	}
}
