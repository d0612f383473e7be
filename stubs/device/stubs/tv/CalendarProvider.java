/*
 * Stand-in for the TV's calendar provider (part of the device, which can't be had here): the
 * content provider for com.android.calendar, holding the device's calendars, events and
 * reminders in a SQLite database and answering the calendars, events, reminders and
 * instances/when/BEGIN/END queries the ad player makes. Events do not repeat, so an event's one
 * instance runs from its dtstart to its dtend.
 */
package stubs.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final int CALENDARS = 1, EVENTS = 2, REMINDERS = 3, INSTANCES = 4;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(AUTHORITY, "calendars", CALENDARS);
		URIS.addURI(AUTHORITY, "events", EVENTS);
		URIS.addURI(AUTHORITY, "reminders", REMINDERS);
		URIS.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
	}
	private static final String[] TABLES = {null, "calendars", "events", "reminders"};
	/** An event's instance: its title and times, with the day and minute it starts. */
	private static final String INSTANCE_VIEW = "(SELECT _id AS event_id, calendar_id, title, dtstart AS begin, dtend AS end, "
			+ "dtstart / 86400000 AS startDay, dtstart % 86400000 / 60000 AS startMinute FROM events)";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT, "
						+ "ownerAccount TEXT, visible INTEGER)");
				d.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT, "
						+ "description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, "
						+ "rrule TEXT, hasAlarm INTEGER DEFAULT 0, organizer TEXT, eventStatus TEXT, selfAttendeeStatus TEXT)");
				d.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
						+ "minutes INTEGER, method INTEGER)");
				// the TV's own calendars, its owner's first
				d.execSQL("INSERT INTO calendars VALUES (1, 'tv', 'My calendar', 'viewer@tv.example', 1)");
				d.execSQL("INSERT INTO calendars VALUES (2, 'holidays', 'Holidays', 'viewer@tv.example', 1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = URIS.match(uri);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		if (match == INSTANCES) {
			// the instances that overlap the range BEGIN..END
			String end = uri.getLastPathSegment();
			String begin = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
			// Here startDay and startMinute count UTC days since 1970 and minutes into that day.
			// The platform's provider gives a Julian day and a minute in the local time zone.
			query.setTables(INSTANCE_VIEW);
			query.appendWhere("begin <= ? AND end >= ?");
			String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = end;
			args[1] = begin;
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
			selectionArgs = args;
		} else {
			query.setTables(TABLES[match]);
		}
		return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = URIS.match(uri);
		if (match == UriMatcher.NO_MATCH || match == INSTANCES)
			throw new IllegalArgumentException("Cannot insert into " + uri);
		long id = db.insertOrThrow(TABLES[match], null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The platform's provider updates and deletes rows; this stub throws instead.
		throw new UnsupportedOperationException("the app changes no calendar rows");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no calendar rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
