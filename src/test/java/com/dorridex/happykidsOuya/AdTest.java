/*
 * Runs the ad path with ads switched on in the server config. Choosing a video plays an ad inside
 * vidAdFrame while the main VideoView and the media bar stay GONE, and the ad's completion starts
 * the main video. Assertions read the ad SDK's report list (only the entries added since setup),
 * the overlay views found by the numeric ids from the ad's definition, and the file the main
 * VideoView plays. Tests change server.data() before launching so that the app reads the changed
 * ad or config.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrefen.android.sdk.YuMeSDKInterface;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** An ad, its base asset and its overlays, before the video. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private CatalogServer server;
	private Tv tv;
	private int reportsBefore;

	@Before
	public void adsOn() throws Exception {
		// each test starts the app's process anew, as the platform would: nothing is set up yet
		GlobalObject.appCtx = null;
		server = new CatalogServer(new File("stubs/data")).start();
		// Sets adActivation in the config the app fetches, switching ads on for every test here.
		server.data().getJSONObject("config").put("adActivation", "true");
		tv = new Tv(server, System.out);
		// The SDK's report list keeps growing from test to test; its size is taken here so that
		// reports() returns only this test's entries.
		reportsBefore = YuMeSDKInterface.reports().size();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void chooseFirstVideo() throws Exception {
		tv.launch();
		tv.command("up");
		tv.command("ok");
	}

	private List<String> reports() {
		List<String> all = YuMeSDKInterface.reports();
		return all.subList(reportsBefore, all.size());
	}

	private View view(int id) {
		return tv.current().findViewById(id);
	}

	private boolean shown(int overlayId) {
		View v = view(overlayId);
		// An overlay that has not been created yet, or was removed with the ad, gives null and
		// counts as not shown.
		return v != null && v.isShown();
	}

	private String mainVideo() {
		String path = shadowOf((VideoView) view(R.id.videoView)).getVideoPath();
		// Keeps only the file name after the last slash, or gives null before any path is set.
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	@Test
	public void adPlaysWithItsOverlaysThenTheVideo() throws Exception {
		chooseFirstVideo();
		// Until the ad ends, the main video and its controls stay GONE.
		assertEquals(View.GONE, view(R.id.videoView).getVisibility());
		assertEquals(View.GONE, view(R.id.mediaPlayerSec).getVisibility());
		tv.command("video prepared 20");
		assertTrue(shown(1));
		assertTrue(shown(2));
		assertTrue(shown(10));
		// The GIF overlay (3) is not there yet at the start; it appears only after the wait below.
		assertFalse(shown(3));
		tv.command("wait 6");
		// 25% shows the GIF, and periodic times are reported
		assertTrue(shown(3));
		assertTrue(reports().contains("event 101"));
		assertTrue(reports().contains("time 4 s"));
		// the timer's seconds are drawn last in the control bar, over its images and the timer's own
		android.view.ViewGroup bar = (android.view.ViewGroup) view(10).getParent();
		// The last child of a ViewGroup is drawn on top, so the timer's seconds TextView must be
		// the bar's last child.
		View top = bar.getChildAt(bar.getChildCount() - 1);
		assertTrue(top instanceof RelativeLayout && ((RelativeLayout) top).getChildAt(0) instanceof TextView);
		tv.command("wait 5");
		// 10 s hides the zone overlay
		assertFalse(shown(1));
		tv.command("touch 2");
		assertTrue(reports().contains("click on 2"));
		tv.command("video complete");
		// Completing the ad's video must end with an "ad completed" report, after which the main
		// view is visible and plays video1001.
		assertEquals("ad completed", reports().get(reports().size() - 1));
		assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
		assertEquals("video1001.mp4", mainVideo());
		// The overlays are removed with the ad, so their ids are no longer found.
		assertNull(view(1));
	}

	@Test
	public void overlaysSitInTheirZoneAndSlots() throws Exception {
		// moved right so far that it would stick out: it is moved back inside the zone
		server.data().getJSONObject("ads").getJSONObject("happykids-tv").getJSONArray("images").getJSONObject(0).put("x", 90);
		chooseFirstVideo();
		tv.command("video prepared 20");
		RelativeLayout.LayoutParams zone = (RelativeLayout.LayoutParams) view(1).getLayoutParams();
		int zoneWidth = view(R.id.vidAdFrame).getWidth();
		// The zone is a quarter of the frame and is pulled back so that its right edge meets the
		// frame's edge; for a 1000-wide frame that is width 250 and margin 750.
		assertEquals(zoneWidth / 4, zone.width);
		assertEquals(zoneWidth - zone.width, zone.leftMargin);
		// right corners count their slots from the far end, so slot 1 of 3 sits furthest left
		assertEquals(zoneWidth - 3 * 48, ((RelativeLayout.LayoutParams) view(2).getLayoutParams()).leftMargin);
		// The timer overlay (10) sits in a left slot, 8 from the frame's left edge.
		assertEquals(8, ((RelativeLayout.LayoutParams) view(10).getLayoutParams()).leftMargin);
	}

	@Test
	public void adPlaysBeforeEverySecondVideoAndPausesWithTheApp() throws Exception {
		chooseFirstVideo();
		tv.command("video prepared 20");
		tv.command("home");
		// Leaving the app pauses the ad's own video, and "return" brings the app back before the
		// ad completes.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(find()).getCurrentVideoState());
		tv.command("return");
		tv.command("video complete");
		assertEquals("video1001.mp4", mainVideo());
		tv.command("video complete");
		// The second completion plays video1002 straight after video1001 with no ad between them.
		assertEquals("video1002.mp4", mainVideo());
		assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
		tv.command("video complete");
		// The third completion hides the main view again, because the next video starts with an
		// ad.
		assertEquals(View.GONE, view(R.id.videoView).getVisibility());
	}

	/** The ad's own video view. */
	private VideoView find() {
		return inAdFrame(VideoView.class);
	}

	private <T extends View> T inAdFrame(Class<T> cls) {
		// Checks only the frame's direct children and returns the first of the class, or null if
		// there is none.
		android.view.ViewGroup frame = (android.view.ViewGroup) view(R.id.vidAdFrame);
		for (int i = 0; i < frame.getChildCount(); i++)
			if (cls.isInstance(frame.getChildAt(i)))
				return cls.cast(frame.getChildAt(i));
		return null;
	}

	/** The ad of the given domain, up to its timeline action at 3 s. */
	private void adUpToItsAction(String domain) throws Exception {
		// The domain chooses which of the server's ads is played.
		server.data().getJSONObject("config").put("adDomainId", domain);
		chooseFirstVideo();
		tv.command("video prepared 30");
		// Four seconds after the start pass the ad's action at 3 s, so its offer or survey is
		// already on screen.
		tv.command("wait 4");
	}

	@Test
	public void calendarOfferAddsTheFilesEventsAndRemindersToTheFirstCalendar() throws Exception {
		adUpToItsAction("happykids-tv-calendar");
		// its timer is the only thing in the control bar
		assertTrue(shown(10));
		tv.command("button OK");
		// OK on the calendar offer imports the ad's file and confirms it with this toast.
		assertEquals("Event(s) added to Calendar.", ShadowToast.getTextOfLatestToast());
		// the event without an end is left out
		assertEquals(java.util.Arrays.asList("1|Winter Sing-Along Live|HappyKids.tv Music channel", "1|Holiday Cartoon Marathon|HappyKids.tv Kids channel"),
				tv.calendar("events", "calendar_id,title,eventLocation"));
		// Each imported event gets its own reminder: 30 minutes before the first and 1440 (one
		// day) before the second.
		assertEquals(java.util.Arrays.asList("1|30", "2|1440"), tv.calendar("reminders", "event_id,minutes"));
	}

	@Test
	public void calendarOfferCancelledAddsNothing() throws Exception {
		adUpToItsAction("happykids-tv-calendar");
		tv.command("button Cancel");
		// The wait lets any delayed work run before the check that no event was added.
		tv.command("wait 1");
		assertTrue(tv.calendar("events", "title").isEmpty());
	}

	@Test
	public void surveyReportsToTheSdkAndItsCompletionEndsTheAd() throws Exception {
		adUpToItsAction("happykids-tv-survey");
		assertNotNull(inAdFrame(android.webkit.WebView.class));
		// While the survey's WebView is in the frame, the ad's video is paused.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(find()).getCurrentVideoState());
		tv.command("survey setSurveyStatus SURVEY_SHOWN");
		tv.command("survey setSurveyStatus SURVEY_USER_EVENT");
		tv.command("survey setSurveyStatus SURVEY_COMPLETE");
		// Each survey status is passed on to the SDK in the order it came, and SURVEY_COMPLETE
		// then ends the whole ad.
		assertEquals(java.util.Arrays.asList("survey SURVEY_SHOWN", "survey SURVEY_USER_EVENT", "survey SURVEY_COMPLETE", "ad completed"),
				reports().subList(reports().size() - 4, reports().size()));
		assertEquals("video1001.mp4", mainVideo());
		assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
	}

	@Test
	public void surveyErrorDismissesItAndTheAdPlaysOn() throws Exception {
		adUpToItsAction("happykids-tv-survey");
		tv.command("survey handleSurveyError");
		assertEquals("survey SURVEY_ERROR", reports().get(reports().size() - 1));
		// After a survey error the ad's video plays on and the WebView is removed from the frame.
		assertEquals(ShadowVideoView.START, shadowOf(find()).getCurrentVideoState());
		assertNull(inAdFrame(android.webkit.WebView.class));
	}

	@Test
	public void noAdOnTheServerGoesStraightToTheVideo() throws Exception {
		// With no ads on the server the SDK reports "no ad", and the main video starts without
		// one.
		server.data().remove("ads");
		chooseFirstVideo();
		assertEquals("video1001.mp4", mainVideo());
		assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
		assertTrue(reports().get(reports().size() - 1).startsWith("no ad"));
	}

	@Test
	public void aZoneTimerWithoutZoneImagesIsShown() throws Exception {
		JSONObject timer = server.data().getJSONObject("ads").getJSONObject("happykids-tv-calendar").getJSONArray("timers").getJSONObject(0);
		// Turns the calendar ad's timer into a ZONE_OVERLAY with a position and a size but no zone
		// images.
		timer.put("type", "ZONE_OVERLAY").put("x", 5).put("y", 5).put("width", 10).put("height", 10);
		server.data().getJSONObject("config").put("adDomainId", "happykids-tv-calendar");
		chooseFirstVideo();
		tv.command("video prepared 30");
		assertTrue(shown(10));
	}
}
