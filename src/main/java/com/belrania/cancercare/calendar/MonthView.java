package com.belrania.cancercare.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrania.cancercare.model.CalendarEvent;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid: the month title, a row of weekday names and one row of seven day cells per
 * week. A cell shows its day number and the icons of that day's event types; today is
 * highlighted and days outside the month are greyed. Tapping a selectable cell calls the
 * listener.
 */
public class MonthView extends LinearLayout {
	private static final int MAX_ICONS = 4;
	private Listener listener;

	public interface Listener {
		void handleClick(MonthCellDescriptor cell);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells) {
		removeAllViews();
		final float density = getResources().getDisplayMetrics().density;

		TextView title = new TextView(getContext());
		title.setText(month.getLabel());
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
		addView(title);

		// Weekday names start at the first day of the week, as the cell rows do.
		LinearLayout header = newRow();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(getContext());
			name.setText(weekdays[(firstDay - 1 + i) % 7 + 1]);
			name.setGravity(Gravity.CENTER);
			header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(header);

		for (List<MonthCellDescriptor> week : cells) {
			LinearLayout row = newRow();
			for (MonthCellDescriptor cell : week) {
				LayoutParams params = new LayoutParams(0, (int) (56 * density), 1);
				params.setMargins(1, 1, 1, 1);
				row.addView(createCell(cell, density), params);
			}
			addView(row);
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		return row;
	}

	private View createCell(final MonthCellDescriptor cell, float density) {
		LinearLayout cellView = new LinearLayout(getContext());
		cellView.setOrientation(VERTICAL);
		cellView.setGravity(Gravity.CENTER_HORIZONTAL);
		cellView.setBackgroundColor(cell.isToday() ? Color.rgb(255, 236, 139)
				: cell.isSelected() ? Color.rgb(200, 225, 255)
						: Color.rgb(238, 238, 238));

		TextView day = new TextView(getContext());
		day.setText(String.valueOf(cell.getValue()));
		day.setTextColor(cell.isCurrentMonth() ? Color.BLACK : Color.GRAY);
		if (cell.isToday()) {
			day.setTypeface(Typeface.DEFAULT_BOLD);
		}
		cellView.addView(day);

		// One icon for each event type of the day, in the order the events come.
		LinearLayout icons = newRow();
		List<CalendarEvent.Type> types = new ArrayList<CalendarEvent.Type>();
		for (CalendarEvent event : cell.getEvents()) {
			if (event.getType() != null && !types.contains(event.getType())
					&& types.size() < MAX_ICONS) {
				types.add(event.getType());
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(event.getType().getImage());
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int size = (int) (12 * density);
				icons.addView(icon, new LayoutParams(size, size));
			}
		}
		cellView.addView(icons);

		if (cell.isSelectable()) {
			cellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.handleClick(cell);
					}
				}
			});
		}
		return cellView;
	}
}
