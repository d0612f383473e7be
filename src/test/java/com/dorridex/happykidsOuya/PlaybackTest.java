/*
 * Plays videos from the stub catalog through Tv. The tests check the path handed to the VideoView,
 * the view the server logs, and moving on after a completion or an error. They also cover paging
 * the playlist and the playbar's pause, seek, clamp and next/previous keys. playFirstVideo
 * launches the app and plays the selected row's first video. "video prepared N" then says the
 * video is N seconds long, 60 when N is missing, and "wait" lets time pass, which moves a playing
 * video on. Positions are compared with a tolerance because each command also lets 300 ms pass.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** Playback and the playbar. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void playFirstVideo() throws Exception {
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
		tv.command("up");
		tv.command("ok");
	}

	@After
	public void stop() {
		server.stop();
	}

	private VideoView video() {
		return tv.current().findViewById(R.id.videoView);
	}

	private String playing() {
		String path = shadowOf(video()).getVideoPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Test
	public void playsTheRowLogsTheViewAndMovesOn() throws Exception {
		assertEquals("video1001.mp4", playing());
		assertEquals("Counting Stars", ((TextView) tv.current().findViewById(R.id.videoTitle)).getText().toString());
		tv.command("video prepared");
		assertTrue(video().isPlaying());
		// The server logs one view only once the video is prepared.
		assertEquals("[501/video]", server.loggedViews().toString());
		tv.command("video complete");
		assertEquals("video1002.mp4", playing());
		// An error skips on to the next video and shows a toast.
		tv.command("video error");
		assertEquals("Skipping to Next Video", ShadowToast.getTextOfLatestToast());
		assertEquals("video1003.mp4", playing());
	}

	@Test
	public void playlistFetchesTheNextPageNearItsEnd() throws Exception {
		tv.command("back");
		// Back raises a dialog whose Browse button is pressed before the grid keys that follow.
		tv.command("button Browse");
		tv.command("up");
		tv.command("left");
		for (int i = 0; i < 4; i++)
			tv.command("right");
		// the 12th of 16 loaded videos is within five of the end, so the third page is appended
		tv.command("ok");
		// Five errors skip from the 12th video to the 17th, which exists only because the third
		// page was appended.
		for (int i = 0; i < 5; i++)
			tv.command("video error");
		assertEquals("video1017.mp4", playing());
	}

	@Test
	public void playbarTogglesSeeksClampsAndChangesVideo() throws Exception {
		tv.command("video prepared 30");
		tv.command("wait 1");
		tv.command("play");
		assertEquals(View.VISIBLE, tv.current().findViewById(R.id.playbar).getVisibility());
		assertFalse(video().isPlaying());
		tv.command("play");
		assertTrue(video().isPlaying());
		int before = video().getCurrentPosition();
		tv.command("ff");
		// The 400 ms tolerance covers the 300 ms each command lets pass while the video plays.
		assertEquals(before + 10000, video().getCurrentPosition(), 400);
		tv.command("wait 1");
		tv.command("ff");
		tv.command("wait 1");
		tv.command("ff");
		// 30 s long: seeking past the end stops 10 s before it
		assertEquals(20000, video().getCurrentPosition(), 400);
		assertEquals("0:30", ((TextView) tv.current().findViewById(R.id.time)).getText().toString());
		for (int i = 0; i < 3; i++) {
			tv.command("rew");
			tv.command("wait 1");
		}
		// Three 10 s rewinds take 20 s back to the start, and the clamp keeps it from going below
		// zero.
		assertTrue(video().getCurrentPosition() < 2000);
		tv.command("next");
		assertEquals("video1002.mp4", playing());
		tv.command("video prepared");
		tv.command("wait 1");
		tv.command("prev");
		assertEquals("video1001.mp4", playing());
		tv.command("back");
		assertEquals(View.INVISIBLE, tv.current().findViewById(R.id.playbar).getVisibility());
	}

	@Test
	public void seeksWhilePausedMoveAtOnce() throws Exception {
		tv.command("video prepared 60");
		tv.command("wait 1");
		tv.command("play");
		int before = video().getCurrentPosition();
		tv.command("ff");
		tv.command("ff");
		// each seek starts from the position the bar last read, up to a second back
		assertEquals(before + 20000, video().getCurrentPosition(), 1000);
		// playing on takes no further step
		tv.command("play");
		tv.command("wait 2");
		// About 2 s of playing on top of the 20 s of seeks; the wider tolerance takes in the 300
		// ms after each command.
		assertEquals(before + 22000, video().getCurrentPosition(), 1500);
	}
}
