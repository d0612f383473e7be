/*
 * Downloads an iCalendar file over HTTP, parses it with ical4j and inserts its events and
 * reminders into the first calendar the device's calendar provider lists. importFromUrl is the
 * entry point, run on a background thread by DownloadRunnable. It stores the builder and the
 * parsed calendar in fields, then loadCalendars fills the calendar list and importEvents walks
 * each VEVENT, skipping those that eventExists finds by title and start time. isValidComponent
 * gates the calendar, each event and each alarm, and parseDateTime turns DTSTART and DTEND text
 * into epoch milliseconds.
 */
package com.calrefen.android.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.CompatibilityHints;

final class CalendarSyncActivity extends Activity {
	private Logger logger = Logger.getInstance();
	AlertDialog dialog = null;

	private ArrayList<CalendarInfo> calendars;
	private Calendar calendar;
	private CalendarBuilder calendarBuilder;

	public CalendarSyncActivity() {}

	/**
	 * Rebuilds the calendars list from the provider, one CalendarInfo per row in cursor order;
	 * importFromUrl imports into the first entry. With no current activity or a null cursor the
	 * list keeps its earlier value, which is null before the first load.
	 */
	private void loadCalendars() {
		Activity activity = (Activity) PlayerUtils.getCurrentActivity();
		if (activity != null) {
			ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
			Cursor cursor = contentResolver.query(CalendarInfo.getCalendarsUri(), null, null, null, null);
			if (cursor != null) {
				calendars = new ArrayList<CalendarInfo>(cursor.getCount());
				if (calendars != null) {
					while (cursor.moveToNext()) {
						// fromCursor also switches CalendarInfo's shared column names on newer
						// SDKs, and eventExists later uses those names for its projection.
						CalendarInfo calendarInfo = CalendarInfo.fromCursor(cursor);
						if (calendarInfo != null) {
							final String myEventsSelection = "calendar_id = ?";
							String id = Integer.toString(calendarInfo.getId());
							contentResolver.query(CalendarInfo.getEventsUri(), new String[] {}, myEventsSelection, new String[] { id }, null).close();
							calendars.add(calendarInfo);
						}
					}
				}
				cursor.close();
			}
		}
	}

	/**
	 * Reads the calendar and calendarBuilder fields, so importFromUrl must set them first. Each
	 * VEVENT that passes isValidComponent becomes one events row and one reminders row under
	 * calendarId. Events that fail the check are skipped here because isValidComponent has already
	 * logged the cause.
	 */
	private void importEvents(int calendarId) {
		Activity activity = (Activity) PlayerUtils.getCurrentActivity();
		if (activity != null) {
			ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
			// The relaxed hints are set before the validate calls made through isValidComponent
			// below.
			CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
			CompatibilityHints.setHintEnabled("ical4j.validation.relaxed", true);
			CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true);
			if (isValidComponent(calendar.getComponent("BEGIN"), ComponentType.VCALENDAR)) {
				if (calendar.getComponents("VEVENT").size() > 0) {
					boolean added = false;
					for (Iterator i = calendar.getComponents("VEVENT").iterator(); i.hasNext();) {
						ContentValues calendarValues = new ContentValues();
						ContentValues alarmValues = new ContentValues();
						calendarValues.put("calendar_id", calendarId); // the id of the Android calendar to import the event into
						// Every event starts with the device's current zone; an EVENT_TIMEZONE
						// property or a TZID parameter met later in the loop overwrites it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							calendarValues.put("eventTimezone", Time.getCurrentTimezone());
						}
						Component component = (Component) i.next();
						if (isValidComponent(component, ComponentType.VEVENT)) {
							for (Iterator j = component.getProperties().iterator(); j.hasNext();) {
								Property property = (Property) j.next();
								if (property != null) {
									if (property.getName() == "DESCRIPTION") {
										calendarValues.put("description", property.getValue());
									} else if (property.getName() == "ORGANIZER") {
										calendarValues.put("organizer", property.getValue());
									} else if (property.getName() == "RRULE") {
										calendarValues.put("rrule", property.getValue());
									} else if (property.getName() == "SUMMARY") {
										calendarValues.put("title", property.getValue());
									} else if (property.getName() == "LOCATION") {
										calendarValues.put("eventLocation", property.getValue());
									} else if (property.getName() == "DTSTART") {
										// parseDateTime yields 0 when the value can't be parsed,
										// so a bad DTSTART stores the epoch instead of stopping
										// the insert.
										calendarValues.put("dtstart", parseDateTime(property.getValue()));
									} else if (property.getName() == "DTEND") {
										calendarValues.put("dtend", parseDateTime(property.getValue()));
									} else if (property.getName() == "HTML_URI") {
										calendarValues.put("htmlUri", property.getValue());
									} else if (property.getName() == "STATUS") {
										calendarValues.put("eventStatus", property.getValue());
									} else if (property.getName() == "SELF_ATTENDEE_STATUS") {
										calendarValues.put("selfAttendeeStatus", property.getValue());
									} else if (property.getName() == "COMMENTS_URI") {
										calendarValues.put("commentsUri", property.getValue());
									} else if (property.getName() == "EVENT_TIMEZONE") {
										calendarValues.put("eventTimezone", property.getValue());
									} else if (property.getName() == "DURATION") {
										calendarValues.put("duration", property.getValue());
									} else if (property.getName() == "VISIBILITY") {
										calendarValues.put("visibility", property.getValue());
									} else if (property.getName() == "TRANSPARENCY") {
										calendarValues.put("transparency", property.getValue());
									} else if (property.getParameter("TZID") != null) {
										String timezone = property.getParameter("TZID").getValue();
										if (timezone != null && calendarBuilder.getRegistry().getTimeZone(timezone) != null) {
											java.util.TimeZone defaultTimezone = java.util.TimeZone.getDefault();
											String timezoneName = defaultTimezone.getDisplayName(true, java.util.TimeZone.SHORT);
											if (!timezoneName.startsWith("GMT")) {
												defaultTimezone.getRawOffset();
											}
										}
										calendarValues.put("eventTimezone", timezone);
									} // end if timezone
								} // end if event property available
							} // end for event properties
							// All valid alarms of one event write into the same two value sets. A
							// later TRIGGER therefore overwrites the minutes of an earlier one,
							// and only one reminder row is inserted per event.
							for (Iterator k = ((VEvent) component).getAlarms().iterator(); k.hasNext();) {
								Component alarm = (Component) k.next();
								if (isValidComponent(alarm, ComponentType.VALARM)) {
									for (Iterator j = alarm.getProperties().iterator(); j.hasNext();) {
										Property property = (Property) j.next();
										if (property != null) {
											if (property.getName() == "ACTION") {
												calendarValues.put("hasAlarm", 1);
											} else if (property.getName() == "TRIGGER") {
												// The provider keeps a reminder as the minutes before the event.
												Dur before = ((Trigger) property).getDuration();
												// Weeks, days and hours are folded into minutes and
												// seconds are dropped: a trigger of 1 day 2 hours 30
												// minutes gives ((0 * 7 + 1) * 24 + 2) * 60 + 30 =
												// 1590. A trigger with an absolute date-time has no
												// duration and gives 0.
												alarmValues.put("minutes", before == null ? 0 : ((before.getWeeks() * 7 + before.getDays()) * 24 + before.getHours()) * 60 + before.getMinutes());
											}
										}
									}
								}
							}
							String title = calendarValues.get("title") != null ? calendarValues.get("title").toString() : "";
							// Duplicates are judged by eventExists on title and start only, so
							// importing the same file again skips events already present.
							if (!eventExists(calendarId, calendarValues)) {
								Uri newEvent = contentResolver.insert(CalendarInfo.getEventsUri(), calendarValues);
								if (newEvent != null) {
									// The provider returns the new row's URI ending in its numeric
									// id, which links the reminder row to the event.
									alarmValues.put("event_id", Long.parseLong(newEvent.getLastPathSegment()));
									alarmValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
									contentResolver.insert(CalendarInfo.getRemindersUri(), alarmValues);
									if (title.length() > 0) {
										logger.info("Event \"" + title + "\" added to Calendar.");
									}
									added = true;
								} else {
									logger.error("Calendar Update failed.");
								}
							} else {
								logger.info("Event \"" + title + "\" already added to Calendar.");
							}
						}
					}
					// The finish notice follows the last VEVENT once any event was inserted.
					if (added) {
						runOnUiThread(new ImportFinishedRunnable());
					}
				}
			}
		}
	}

	/**
	 * Queries instances of calendarId in the window from the event's start to its end, and reports
	 * true when one has the same title and begins exactly at that start. With no dtstart both
	 * bounds are 0, and with no dtend the window is the single instant start. Returns false for
	 * null values, no activity or no matching row.
	 */
	private boolean eventExists(int calendarId, ContentValues contentValues) {
		String title = "";
		long start = 0;
		long end = 0;

		if (contentValues != null) {
			if (contentValues.get("title") != null) {
				title = contentValues.get("title").toString();
			}
			if (contentValues.get("dtstart") != null) {
				start = (Long) contentValues.get("dtstart");
				end = start;
			}
			if (contentValues.get("dtend") != null) {
				end = (Long) contentValues.get("dtend");
			}
		} else {
			return false;
		}

		Activity activity = (Activity) PlayerUtils.getCurrentActivity();
		if (activity != null) {
			ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
			Cursor cursor = contentResolver.query(CalendarInfo.getCalendarsUri(), new String[] { "_id", CalendarInfo.displayNameColumn, CalendarInfo.visibleColumn }, null, null, null);
			if (cursor != null) {
				HashSet<String> calendarIds = new HashSet<String>();
				while (cursor.moveToNext()) {
					// Only the row whose _id equals calendarId is kept. An unknown id leaves the
					// set empty, so no instances query runs and the method returns false.
					if (calendarId == Integer.parseInt(cursor.getString(0)))
						calendarIds.add(cursor.getString(0));
				}
				cursor.close();

				for (String id : calendarIds) {
					// The instances URI takes the window as two trailing path segments, begin then
					// end in milliseconds, e.g. a window of 1000 to 5000 appends /1000/5000.
					Uri.Builder builder = CalendarInfo.getInstancesUri().buildUpon();
					ContentUris.appendId(builder, start);
					ContentUris.appendId(builder, end);

					try {
						// A failing query or a null cursor is caught below and logged, and the
						// method then returns false.
						Cursor eventCursor = contentResolver.query(builder.build(), new String[] { "title", "begin", "end" }, "calendar_id=" + id, null, "startDay ASC, startMinute ASC");
						while (eventCursor.moveToNext()) {
							final String eventTitle = eventCursor.getString(0);
							final Date begin = new Date(eventCursor.getLong(1));

							if (eventTitle != null && eventTitle.equals(title)) {
								if (begin.getTime() == start) {
									eventCursor.close();
									return true;
								}
							}

						}
						eventCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("Exception: " + e.getMessage());
					}
				}
			}
		} // end if activity

		return false;
	}

	/**
	 * Returns true only when the component passes its type's checks. VCALENDAR checks the calendar
	 * field's PRODID and VERSION and ignores the component argument, and VTIMEZONE falls through
	 * to false. Any exception, such as a validate failure or a VALARM lacking ACTION or TRIGGER,
	 * is caught, logged for the given type and yields false.
	 */
	private boolean isValidComponent(Component component, ComponentType componentType) {
		try {
			switch (componentType) {
			case VEVENT:
				component.validate();
				String dtstart = null;
				String dtend = null;
				Property cProperty = component.getProperty("DTSTART");
				if (cProperty != null) {
					dtstart = cProperty.getValue();
				}
				if (dtstart == null) {
					logger.error("DTSTART missing in VEVENT.");
				}
				cProperty = component.getProperty("DTEND");
				if (cProperty != null) {
					dtend = cProperty.getValue();
				}
				if (dtend == null) {
					logger.error("DTEND missing in VEVENT.");
				}
				if (dtstart != null && dtend != null) {
					return true;
				}
				break;
			case VCALENDAR:
				String prodid = null;
				ProdId pProdId = calendar.getProductId();
				if (pProdId != null) {
					prodid = pProdId.getValue();
				}
				if (prodid == null) {
					logger.error("PRODID missing in VCALENDAR.");
				}
				String version = null;
				Version vVersion = calendar.getVersion();
				if (vVersion != null) {
					version = vVersion.getValue();
				}
				if (version == null) {
					logger.error("VERSION missing in VCALENDAR.");
				}
				if (prodid != null && version != null) {
					return true;
				}
				break;
			case VALARM:
				component.validate();
				if (component.getProperty("ACTION").getValue() != null && component.getProperty("TRIGGER").getValue() != null) {
					return true;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (componentType == ComponentType.VCALENDAR) {
				logger.logException(e, "PRODID and/or VERSION missing in VCALENDAR.");
			}
			if (componentType == ComponentType.VEVENT) {
				logger.logException(e, "DTSTART and/or DTEND missing in VEVENT.");
			}
			if (componentType == ComponentType.VALARM) {
				logger.logException(e, "ACTION and/or TRIGGER missing in VALARM.");
			}
		}
		return false;
	}

	/**
	 * Turns an iCalendar date or date-time into epoch milliseconds, or 0 when parsing fails.
	 */
	private static long parseDateTime(String dateString) { // icalendar: yyyyMMddTHHmmss, or: yyyyMMdd
		String parsableString = dateString.replaceAll("(DTSTART|DTEND);TZID=\"Eastern\":", "");
		// Dropping every T leaves yyyyMMddHHmmss digits. A trailing Z stays in place and is
		// ignored, because parse stops once the pattern is filled.
		parsableString = parsableString.replaceAll("T", "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// A trailing Z marks a UTC date-time, as in 20240101T093000Z.
		if (dateString.endsWith("Z")) {
			formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		}
		// A date-only value has no T, so it gains 000000Z and parses as midnight in the device's
		// default zone. The UTC branch above doesn't apply because the original string doesn't end
		// in Z.
		if (dateString.indexOf('T') == -1) {
			parsableString = dateString.concat("000000Z");
		}
		long timeStamp = 0;
		try {
			Date dtStamp = formatter.parse(parsableString);
			timeStamp = dtStamp.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * The builder is kept in a field because importEvents looks up zones in its registry. A null
	 * or empty URL does nothing. Every failure is logged and swallowed, so the caller gets no
	 * signal of success or failure.
	 */
	final void importFromUrl(String url) {
		logger.info("ICS File URL: " + url);
		if (url != null && url.length() > 0) {
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
				http.setRequestMethod("GET");
				http.setDoOutput(false);
				http.connect();
				InputStream input = http.getInputStream();

				calendarBuilder = new CalendarBuilder();
				if (calendarBuilder != null) {
					calendar = calendarBuilder.build(input);
				}
				input.close();
				http.disconnect();

				if (calendar != null) {
					loadCalendars();
					if (calendars != null && calendars.size() > 0) {
						// Events always go into the first calendar the provider listed.
						importEvents(calendars.get(0).getId());
					} else {
						logger.info("No Calendars available.");
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				logger.error("ICS MalformedURLException: " + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("ICS IOException: " + e.getMessage());
			} catch (ParserException e) {
				e.printStackTrace();
				logger.error("ICS ParserException: " + e.getMessage());
			} catch (Exception e) {
				logger.error("ICS Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

} // end class CalendarSyncActivity
