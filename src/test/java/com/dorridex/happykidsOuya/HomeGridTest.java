package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** Job 2: the home grid and its d-pad moves. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void launch() throws Exception {
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
	}

	@After
	public void stop() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) tv.current().findViewById(id)).getText().toString();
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
}
