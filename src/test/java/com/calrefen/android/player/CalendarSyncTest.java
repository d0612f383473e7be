/*
 * Checks how CalendarSyncActivity turns an iCalendar file into rows of the device calendar. Each
 * test writes a file under target/ics and imports it by a /files/ URL from the catalog server. It
 * then drains the main looper so the import's results are stored, and reads the events table back
 * through Tv as "calendar_id|title|dtstart|dtend" strings. A server is started before each test
 * and stopped after it.
 */
package com.calrefen.android.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** The rules of the calendar import: what counts as an event, its times, duplicates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
	/**
	 * The calendar header used by the valid files; it carries PRODID because a calendar without
	 * one is expected to add nothing.
	 */
	private static final String HEAD = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n";
	private CatalogServer server;
	private Tv tv;

	@Before
	public void setUp() throws Exception {
		server = new CatalogServer(new File("stubs/data")).start();
		// Points the server's files entry at the folder importFile writes into, so a /files/<name>
		// URL serves the file just written.
		server.data().put("files", "../../target/ics");
		tv = new Tv(server, System.out);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The player is built on a real activity and then dropped; the test keeps no reference to
		// it.
		new AdPlayer(activity, new FrameLayout(activity), null);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * start and end are appended right after DTSTART and DTEND, so they must carry their own ":"
	 * or ";VALUE=DATE:" prefix, and null leaves that property out. The UID joins summary and
	 * start, for example "Timed:20270105T083000".
	 */
	private static String event(String summary, String start, String end) {
		return "BEGIN:VEVENT\r\nUID:" + summary + start + "\r\nDTSTAMP:20261201T090000Z\r\nSUMMARY:" + summary + "\r\n"
				+ (start != null ? "DTSTART" + start + "\r\n" : "") + (end != null ? "DTEND" + end + "\r\n" : "") + "END:VEVENT\r\n";
	}

	private void importFile(String name, String content) throws Exception {
		File dir = new File("target/ics");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), content.getBytes("UTF-8"));
		new CalendarSyncActivity().importFromUrl("http://api.videoservice.example/files/" + name);
		// Runs the work posted to the main thread, so the imported rows are in the table before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> events() {
		return tv.calendar("events", "calendar_id,title,dtstart,dtend");
	}

	/**
	 * Parses in the JVM's default time zone, the zone expected for times without a trailing Z;
	 * "20270105083000" is 08:30 local time.
	 */
	private static long local(String time) throws Exception {
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
	}

	@Test
	public void eventsNeedStartAndEndAndTakeDateTimesOrDates() throws Exception {
		// "No end" and "No start" are expected to be dropped, and the all-day dates to become
		// local midnight of the start and end dates.
		importFile("forms.ics", HEAD + event("Timed", ":20270105T083000", ":20270105T091500") + event("No end", ":20270106T100000", null)
				+ event("No start", null, ":20270107T100000") + event("All day", ";VALUE=DATE:20270108", ";VALUE=DATE:20270109") + "END:VCALENDAR\r\n");
		assertEquals(Arrays.asList("1|Timed|" + local("20270105083000") + "|" + local("20270105091500"),
				"1|All day|" + local("20270108000000") + "|" + local("20270109000000")), events());
	}

	@Test
	public void aCalendarWithoutProductIdAddsNothing() throws Exception {
		// The event is well formed, so only the missing PRODID line keeps it out.
		importFile("noprodid.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n" + event("Timed", ":20270105T083000", ":20270105T091500") + "END:VCALENDAR\r\n");
		assertTrue(events().isEmpty());
	}

	@Test
	public void anEventWithTheSameTitleAndStartIsAddedOnce() throws Exception {
		String first = HEAD + event("Show", ":20270105T083000", ":20270105T091500") + "END:VCALENDAR\r\n";
		importFile("first.ics", first);
		// The same file is imported twice; the title and start match, so the table must still hold
		// one row.
		importFile("first.ics", first);
		assertEquals(1, events().size());
		// the same title at another time is another event
		importFile("moved.ics", HEAD + event("Show", ":20270105T090000", ":20270105T100000") + "END:VCALENDAR\r\n");
		assertEquals(2, events().size());
	}

	@Test
	public void utcTimesAreReadAsUtc() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// A default zone away from UTC makes a Z time that is misread as local land hours off the
		// expected value; the finally block restores the zone for the tests that follow.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			importFile("utc.ics", HEAD + event("Utc", ":20270105T083000Z", ":20270105T091500Z") + "END:VCALENDAR\r\n");
			SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
			// The expected instants are parsed as UTC, so they match only if the import honoured
			// the trailing Z.
			utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			assertEquals(Arrays.asList("1|Utc|" + utc.parse("20270105083000").getTime() + "|" + utc.parse("20270105091500").getTime()), events());
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}
}
