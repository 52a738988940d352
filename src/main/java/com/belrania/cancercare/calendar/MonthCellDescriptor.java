/*
 * Holds what the month grid needs to draw one day: the date, and whether it belongs to the shown
 * month, can be tapped, is selected or is today. It also holds the day number shown and that day's
 * events. Every field is fixed at construction except the event list, which starts empty and can
 * be replaced.
 */
package com.belrania.cancercare.calendar;

import com.belrania.cancercare.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day of the month grid: its date, its flags, the day number shown and that day's events.
 */
public class MonthCellDescriptor {
	private final Date date;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isSelected;
	private final boolean isToday;
	private final int value;
	/**
	 * Starts as an empty list so callers can iterate without a null check; setEvents stores the
	 * caller's list itself.
	 */
	private List<CalendarEvent> events = new ArrayList<CalendarEvent>();

	public MonthCellDescriptor(Date date, boolean isCurrentMonth,
			boolean isSelectable, boolean isSelected, boolean isToday, int value) {
		this.date = date;
		this.isCurrentMonth = isCurrentMonth;
		this.isSelectable = isSelectable;
		this.isSelected = isSelected;
		this.isToday = isToday;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isToday() {
		return isToday;
	}

	public int getValue() {
		return value;
	}

	public List<CalendarEvent> getEvents() {
		return events;
	}

	public void setEvents(List<CalendarEvent> events) {
		this.events = events;
	}
}
