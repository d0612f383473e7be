/*
 * Checks the app's start path under Robolectric against a local catalog server. A launch should
 * end in MediaPlayerActivity with its first row drawn and the device id in the main URL once. A
 * splash with no server to reach should show the connect error and start nothing. A catalog with
 * no channels should make the player finish. Each test that starts a server stops it in a finally
 * block, so a failed assertion does not leave it running.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** The launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchReachesThePlayerWithTheDeviceIdOnce() throws Exception {
		CatalogServer server = new CatalogServer(new File("stubs/data")).start();
		try {
			Tv tv = new Tv(server, System.out);
			tv.launch();
			assertTrue(tv.current() instanceof MediaPlayerActivity);
			assertEquals("Cartoons", ((TextView) tv.current().findViewById(R.id.primaryRowTitle)).getText().toString());
			String url = GlobalObject.MAIN_URL;
			assertTrue(url.endsWith("deviceId=" + GlobalObject.deviceId));
			// Equal first and last indexes mean the query names deviceId once; the next line also
			// rejects the id written twice at the end.
			assertEquals(url.indexOf("deviceId="), url.lastIndexOf("deviceId="));
			assertFalse(url.endsWith(GlobalObject.deviceId + GlobalObject.deviceId));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerShowsTheConnectError() throws Exception {
		// No CatalogServer is started in this test.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = null;
		// Polls at most 100 times at 50 ms, about 5 s, idling the main looper each round so the
		// splash's reply handlers run; if no dialog appears, the cast on the next line fails the
		// test.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		}
		String msg = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(msg.startsWith("Unable to Connect to Server."));
		// The error leaves the splash in front: it asked for no next activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aFailedFirstCategoryRequestClosesThePlayer() throws Exception {
		CatalogServer server = new CatalogServer(new File("stubs/data")).start();
		try {
			// no channels: the player's root request gives no categories, before its menu exists
			server.data().put("channels", new org.json.JSONArray());
			Tv tv = new Tv(server, System.out);
			tv.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MediaPlayerActivity.class));
			// current() gives null only once Tv has destroyed every activity, so the player
			// finished itself.
			assertNull(tv.current());
		} finally {
			server.stop();
		}
	}
}
