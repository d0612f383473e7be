package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** The home grid and its d-pad moves. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void launch() throws Exception {
		// Each test starts its own server and stops it in stop(), so no server outlives its test.
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * A null view (an id not on the front activity) fails here with a NullPointerException, and a
	 * view that is not a TextView fails with a ClassCastException.
	 */
	private String text(int id) {
		return ((TextView) tv.current().findViewById(id)).getText().toString();
	}

	/** Presses keys before the UI thread takes the replies of the requests they make, as on a slow network. */
	private void pressBeforeReplies(int... codes) throws Exception {
		// Uses tv.key, not tv.command: command settles after every key, which would let each reply
		// land before the next press.
		for (int code : codes)
			tv.key(code);
		tv.settle();
	}

	@Test
	public void gridMovesWrapAndFetchTheNextPage() throws Exception {
		assertEquals("1/8", text(R.id.vodCount));
		tv.command("up");
		assertEquals("Counting Stars by Mia Stone", text(R.id.selVodTitle));
		for (int i = 0; i < 3; i++)
			tv.command("right");
		// the first page had 8 videos; focusing near its end fetched the second page
		assertEquals("4/16", text(R.id.vodCount));
		// From 4/16, three lefts reach 1/16 and the fourth wraps to 16/16. Focusing there loads a
		// third page of four videos, giving 16/20.
		for (int i = 0; i < 4; i++)
			tv.command("left");
		// left from the first wrapped to the last, and focusing there fetched the third page
		assertEquals("16/20", text(R.id.vodCount));
		assertEquals("Pancake Morning by Mia Stone", text(R.id.selVodTitle));
		tv.command("right");
		assertEquals("17/20", text(R.id.vodCount));
	}

	@Test
	public void okOnACategoryLoadsIt() throws Exception {
		tv.command("left");
		tv.command("ok");
		assertEquals("Sing Along", text(R.id.primaryRowTitle));
		assertEquals("1/5", text(R.id.vodCount));
	}

	@Test
	public void repliesForListsSinceRebuiltAreDropped() throws Exception {
		// Kids chosen again while its next page is on its way: the page goes to the data manager's
		// cache, not to the rebuilt row
		pressBeforeReplies(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("1/16", text(R.id.vodCount));
		tv.command("down");
		// Music chosen while a row of Kids is still on its way: Music has one row, Kids three
		pressBeforeReplies(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Sing Along", text(R.id.primaryRowTitle));
		assertEquals("1/5", text(R.id.vodCount));
	}

	@Test
	public void aNextPageIsKeptWhileTheCategoryRowIsBrowsed() throws Exception {
		tv.command("up");
		pressBeforeReplies(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		tv.command("right");
		tv.command("up");
		assertEquals("4/16", text(R.id.vodCount));
	}

	@Test
	public void aRowReplyIsDrawnOnlyInTheSlotOfItsRow() throws Exception {
		// Changed before ok, so the request that ok makes reads the four categories.
		server.data().getJSONArray("channels").getJSONObject(0).put("categories", new org.json.JSONArray("[\"cartoons\",\"learning\",\"songs\",\"seasons\"]"));
		tv.command("ok");
		// to the fifth of six songs, up to the last row of three, whose videos are still on their
		// way, and back down
		pressBeforeReplies(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Songs", text(R.id.primaryRowTitle));
		assertEquals("5/6", text(R.id.vodCount));
	}

	/** What the data manager hands the listener for a request, or "no answer". */
	private Object answer(com.dorridex.datamanager.DataManager manager, String url, int type) throws Exception {
		// A one-element array, because the lambda may only write to an effectively final local. It
		// keeps "no answer" if the listener is never called, which tells that case apart from a
		// null answer.
		Object[] got = {"no answer"};
		manager.getData(url, type, (rspType, data, view, parent, args) -> got[0] = data);
		tv.settle();
		return got[0];
	}

	@Test
	public void categoryOrPageRequestsWithoutTheirCacheGiveNull() throws Exception {
		String host = server.data().getString("host");
		// no root categories fetched yet
		assertNull(answer(new com.dorridex.datamanager.DataManager(), host + "/channel.php?id=music", com.dorridex.datamanager.DataManager.CATEGORY_DATA));
		// a further page of a row whose first page was never fetched
		assertNull(answer(GlobalObject.dataManagerObj, host + "/rows.php?cat=seasons&max-results=8", com.dorridex.datamanager.DataManager.FETCH_MORE_VODS));
	}
}
