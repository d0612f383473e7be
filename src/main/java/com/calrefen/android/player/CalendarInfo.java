/*
 * Picks the calendar provider's content URIs for calendars, events, reminders and instances by SDK
 * level, and wraps a calendars row as an object holding its _id. The display-name and visible
 * column names are shared static fields. fromCursor switches them to their newer names on
 * ICE_CREAM_SANDWICH and later, so code that projects those columns relies on fromCursor having
 * run first.
 */
package com.calrefen.android.player;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

final class CalendarInfo {
	static {
		Logger.getInstance();
	}

	private static Uri calendarsUri = Uri.parse("content://calendar/calendars");
	private static Uri calendarsUriNew = Uri.parse("content://com.android.calendar/calendars");
	private static Uri eventsUri = Uri.parse("content://calendar/events");
	private static Uri eventsUriNew = Uri.parse("content://com.android.calendar/events");
	private static Uri remindersUri = Uri.parse("content://calendar/reminders");
	private static Uri remindersUriNew = Uri.parse("content://com.android.calendar/reminders");
	private static Uri instancesUri = Uri.parse("content://calendar/instances/when");
	private static Uri instancesUriNew = Uri.parse("content://com.android.calendar/instances/when");

	private int id;
	public static String displayNameColumn = "displayName";
	public static String visibleColumn = "selected";

	/**
	 * Reads the cursor's current row without moving the cursor and never returns null; the id
	 * stays 0 when the row has no _id column.
	 */
	public static CalendarInfo fromCursor(Cursor cursor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displayNameColumn = "calendar_displayName";
			visibleColumn = "visible";
		}
		CalendarInfo calendar = new CalendarInfo();
		int columnIndex;

		columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex >= 0) {
			calendar.id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("name");
		if (columnIndex >= 0) {
			cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex(displayNameColumn);
		if (columnIndex >= 0) {
			cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("ownerAccount");
		if (columnIndex >= 0) {
			cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex(visibleColumn);
		if (columnIndex >= 0) {
			cursor.getInt(columnIndex);
		}

		return calendar;
	}

	public final int getId() {
		return id;
	}

	public static Uri getCalendarsUri() {
		return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ? calendarsUri : calendarsUriNew;
	}

	public static Uri getEventsUri() {
		return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ? eventsUri : eventsUriNew;
	}

	public static Uri getRemindersUri() {
		return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ? remindersUri : remindersUriNew;
	}

	public static Uri getInstancesUri() {
		return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ? instancesUri : instancesUriNew;
	}
}
