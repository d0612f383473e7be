/*
 * Drives the player's menu bar, playlist carousel, info panel and search with remote commands
 * through Tv. Every test starts from the state playFirstVideo builds: the app is launched against
 * the stub catalog, the selected row's first video is played and reported prepared, and one second
 * has passed. The checks read views of the current activity and the latest Robolectric dialog.
 * Each assertion therefore depends on every command before it in its test.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** The menu bar and playlist, video info, and search. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void playFirstVideo() throws Exception {
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
		// "up" selects the row and "ok" plays its first video; "video prepared" fires the
		// VideoView's prepared listener so playback starts, and "wait 1" lets a second run.
		tv.command("up");
		tv.command("ok");
		tv.command("video prepared");
		tv.command("wait 1");
	}

	@After
	public void stop() {
		server.stop();
	}

	private View view(int id) {
		return tv.current().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Keeps the file name after the last slash of the VideoView's path: a path ending
	 * "/video1008.mp4" gives "video1008.mp4".
	 */
	private String playing() {
		String path = shadowOf((android.widget.VideoView) view(R.id.videoView)).getVideoPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Test
	public void playlistMenuBarTimeoutAndExitPopup() throws Exception {
		tv.command("down");
		assertTrue(view(R.id.playlist).isShown());
		tv.command("left");
		// the carousel wraps from the first video to the last of the row's 8
		assertEquals("Bedtime Moon", text(R.id.playlistTitle));
		assertEquals(7, ((android.view.ViewGroup) view(R.id.playlistContent)).getChildCount());
		tv.command("ok");
		assertEquals("video1008.mp4", playing());
		tv.command("video prepared");
		tv.command("down");
		tv.command("left");
		tv.command("left");
		// left of Home wraps round to My Fawesome, whose menu shows
		assertTrue(view(R.id.menuBar_subMenu).isShown());
		// Six seconds pass with no key, long enough for the menu's timeout to hide the info
		// section.
		tv.command("wait 6");
		assertFalse(view(R.id.infoSec).isShown());
		tv.command("back");
		Dialog popup = ShadowAlertDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Clicks the shown dialog button whose label matches "Cancel", ignoring case.
		tv.command("button Cancel");
		assertFalse(popup.isShowing());
		tv.command("menu");
		assertTrue(view(R.id.homescreenId).isShown());
	}

	@Test
	public void infoPanelShowsTheSelectedItemAndScrolls() throws Exception {
		tv.command("down");
		tv.command("down");
		tv.command("right");
		assertEquals("About", text(R.id.contentHeading));
		assertTrue(text(R.id.contentDetail).startsWith("Counting Stars: count from one to ten"));
		tv.command("right");
		assertEquals("Made by", text(R.id.contentHeading));
		assertEquals("Mia Stone", text(R.id.contentDetail));
		tv.command("left");
		tv.command("up");
		assertTrue(view(R.id.scroll_down).isShown());
		tv.command("ok");
		// Pressing ok on the scroll-down arrow moves the content down from y=0.
		assertTrue(view(R.id.contentScroll).getScrollY() > 0);
	}

	@Test
	public void searchSuggestsAndShowsResultsOrNone() throws Exception {
		tv.command("up");
		// The text is committed through the focused field's input connection, and "search" then
		// sends IME_ACTION_SEARCH to it.
		tv.command("type zzz");
		tv.command("search");
		TextView msg = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Sorry no results found for the specified keyword", msg.getText().toString());
		tv.command("button Ok");
		// Deletes every character before the cursor, so "star" is not appended to "zzz".
		tv.command("clear");
		tv.command("type star");
		ListView suggestions = (ListView) view(R.id.suggetions);
		assertEquals(1, suggestions.getAdapter().getCount());
		assertEquals("Counting Stars", suggestions.getAdapter().getItem(0));
		tv.command("search");
		assertEquals("Searched Results for star", text(R.id.callout_up));
		assertEquals("Counting Stars", text(R.id.playlistTitle));
		// the menu's timeout takes the results with it
		tv.command("wait 6");
		assertEquals(View.INVISIBLE, view(R.id.playlist).getVisibility());
	}
}
