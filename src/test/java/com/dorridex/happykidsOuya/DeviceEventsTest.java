/*
 * Checks the app's entry points that do not start from its menus. These are a launch carrying
 * contentID, the alarm that makes NotificationService post the server's next notification, the
 * reschedule on boot, and the capability broadcasts for the TV launcher. Tv delivers these events
 * as commands, and the platform shadows of AlarmManager, NotificationManager and PowerManager show
 * the results. Each test clears GlobalObject.appCtx and launches the app afresh.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** The deep link, notifications and the TV launcher's capabilities. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void launch() throws Exception {
		// each test starts the app's process anew, as the platform would: nothing is set up yet
		GlobalObject.appCtx = null;
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
	}

	@After
	public void stop() {
		server.stop();
	}

	private String playing() {
		String path = shadowOf((VideoView) tv.current().findViewById(R.id.videoView)).getVideoPath();
		// Keeps only the file name, the last part of the path the main view plays.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private Notification posted() {
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Returns the notification posted last, so after two alarms it gives the second.
		return all.get(all.size() - 1);
	}

	@Test
	public void contentIdPlaysThatVideoThenItsRelatedOnes() throws Exception {
		// contentID names the video to play at once; when it completes, its related videos follow,
		// starting with video1001.
		tv.command("start contentID=1005");
		assertEquals("video1005.mp4", playing());
		tv.command("video complete");
		assertEquals("video1001.mp4", playing());
	}

	@Test
	public void alarmPostsTheNotificationAndBootSchedulesItAgain() throws Exception {
		// The alarm scheduled at launch fires about 24 hours later; the 0.1 tolerance is six
		// minutes.
		double hours = (alarms().peekNextScheduledAlarm().triggerAtTime - ShadowSystem.currentTimeMillis()) / 3600000.0;
		assertEquals(24, hours, 0.1);
		tv.command("alarm");
		Notification n = posted();
		assertEquals("HappyKids.tv", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New cartoons every week on HappyKids.tv!", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertNotNull(n.extras.get(Notification.EXTRA_LARGE_ICON));
		assertEquals(MediaPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Once the notification is posted the service's wake lock is released, and no alarm stays
		// scheduled until something schedules one again.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(alarms().peekNextScheduledAlarm());
		tv.command("boot");
		// A boot schedules the alarm again.
		assertNotNull(alarms().peekNextScheduledAlarm());
		tv.command("alarm");
		assertEquals("Sing along with the new Music channel!", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The second notification has no image, so it gets no large icon.
		assertNull(posted().extras.get(Notification.EXTRA_LARGE_ICON));
	}

	@Test
	public void capabilitiesGoOutAtStartAndOnRequest() throws Exception {
		tv.command("capabilities");
		int sent = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only the capability broadcasts are counted, since the application sends other
			// broadcasts as well.
			if ("com.amazon.device.CAPABILITIES".equals(i.getAction())) {
				sent++;
				assertEquals("com.amazon.tv.launcher", i.getPackage());
				assertEquals("contentID", i.getStringExtra("amazon.intent.extra.DATA_EXTRA_NAME"));
				// the launcher plays content through this app's player
				assertEquals(RuntimeEnvironment.getApplication().getPackageName(), i.getStringExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE"));
				assertEquals(MediaPlayerActivity.class.getName(), i.getStringExtra("amazon.intent.extra.PLAY_INTENT_CLASS"));
			}
		}
		// Two broadcasts are expected: one sent at launch and one for the "capabilities" request.
		assertEquals(2, sent);
	}

	@Test
	public void theWakeLockIsReleasedWhenTheIconFailsAndOnANewStart() throws Exception {
		// The first notification's image is missing, so fetching its icon fails; the wake lock
		// must still be released.
		server.data().getJSONArray("notifications").getJSONObject(0).put("image", "missing.png");
		tv.command("alarm");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// a second start command while the first fetch is still on its way
		org.robolectric.android.controller.ServiceController<NotificationService> service =
				org.robolectric.Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		android.os.PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		service.startCommand(0, 2);
		// The new start command must release the lock taken by the first one.
		assertFalse(first.isHeld());
	}
}
