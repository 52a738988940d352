/*
 * Binds Resource objects to list rows: each new row is inflated once and its four text views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows are refilled without new
 * lookups. getView reads from the list passed to the constructor, the same list handed to the base
 * adapter.
 */
package com.belrania.cancercare.resource;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Resource;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class ResourceArrayAdapter  extends ArrayAdapter<Resource> {
	  private final Activity context;
	  private final List<Resource> resources;

	  public ResourceArrayAdapter(Activity context, List<Resource> resources) {
	    super(context, R.layout.general_item_list, resources);
	    this.context = context;
	    this.resources = resources;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  View rowView = convertView;

		  // reuse views
		    if (rowView == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      rowView = inflater.inflate(R.layout.resource_list_entry, null);
		      // configure view holder
		      ViewHolder viewHolder = new ViewHolder();
		      viewHolder.date = (TextView) rowView.findViewById(R.id.date);
		      viewHolder.name = (TextView) rowView.findViewById(R.id.name);
		      viewHolder.publisher = (TextView) rowView.findViewById(R.id.publisher);
		      viewHolder.description = (TextView) rowView.findViewById(R.id.description);
		      viewHolder.description.setTextColor(Color.GRAY);
		      rowView.setTag(viewHolder);
		    }

		    // fill data
		    ViewHolder holder = (ViewHolder) rowView.getTag();

		    // Even positions (0, 2, ...) get the theme's light background and odd ones white; the
		    // colour is set on every bind because a recycled row may have had the other one.
		    rowView.setBackgroundColor(position % 2 == 0
		    		? context.getResources().getColor(android.R.color.background_light) : Color.WHITE);

		    Resource resource = resources.get(position);
		        
		    holder.date.setText(resource.getDate());
		    holder.name.setText(resource.getName());
		    holder.publisher.setText(resource.getPublisher());
		    holder.description.setText(resource.getDescription());
	    
	    return rowView;
	  }
	  
	  static class ViewHolder {
		    protected TextView date;
		    protected TextView name;
		    protected TextView publisher;
		    protected TextView description;

		  }
	}
