/*
 * Binds FileItem rows into the given layout, reusing convertView when one is offered. It fills the
 * row's name, detail, date and icon views. The icon resource is looked up by name among this
 * package's drawables each time a row is bound.
 */
package com.belrania.cancercare.fileexplorer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrania.cancercare.R;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;

/**
 * Fills the row layout with a file's icon, name, detail line and date. The icon is the drawable
 * named by FileItem.getImage().
 */
public class FileArrayAdapter extends ArrayAdapter<FileItem> {
	private final Context context;
	private final int layoutId;

	public FileArrayAdapter(Context context, int layoutId, List<FileItem> items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with no parent, so the row is not attached here; the list attaches it.
			view = View.inflate(context, layoutId, null);
		}
		FileItem item = getItem(position);
		((TextView) view.findViewById(R.id.name)).setText(item.getName());
		((TextView) view.findViewById(R.id.data)).setText(item.getData());
		((TextView) view.findViewById(R.id.date)).setText(item.getDate());
		((ImageView) view.findViewById(R.id.icon)).setImageResource(context
				.getResources().getIdentifier(item.getImage(), "drawable",
						context.getPackageName()));
		return view;
	}
}
