/*
 * Drives the app through Tv command strings (key presses, typed fields, dialog buttons) against
 * the catalog server and checks what the user sees. That means the hint of the focused menu entry,
 * the latest dialog's message and the latest toast, with GlobalObject.uid showing who is logged in
 * (0 for a guest). Setup launches the app, chooses a video, lets it start and moves focus into the
 * My Fawesome menu, so every test starts from there. The password secret1 is the one the server
 * accepts, giving uid 11.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CatalogServer;
import stubs.tv.Tv;

/** Login, register, logout and favorites, from the My Fawesome menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private CatalogServer server;
	private Tv tv;

	@Before
	public void openMyFawesome() throws Exception {
		server = new CatalogServer(new File("stubs/data")).start();
		tv = new Tv(server, System.out);
		tv.launch();
		// "up" and "ok" choose a video, "video prepared" and "wait 1" let it start, and the
		// remaining moves bring focus into the menu.
		for (String c : new String[] {"up", "ok", "video prepared", "wait 1", "down", "down", "left", "left", "up"})
			tv.command(c);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The hint of the focused entry of the My Fawesome menu. */
	private String entry() {
		// The focused entry is taken to be the one whose hint section is shown; null means no
		// entry shows its hint.
		android.view.ViewGroup menu = tv.current().findViewById(R.id.menuBar_subMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).findViewById(R.id.hintSec).isShown())
				return ((TextView) menu.getChildAt(i).findViewById(R.id.hintText)).getText().toString();
		}
		return null;
	}

	private String message() {
		Dialog d = ShadowAlertDialog.getLatestDialog();
		// Gives null once the latest dialog is dismissed, so the text of a closed dialog is never
		// read as the current message.
		return d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
	}

	private void login(String user, String pass) throws Exception {
		tv.command("field username_edit " + user);
		tv.command("field password_edit " + pass);
		tv.command("button Login");
	}

	@Test
	public void loginRefusedOrEmptyThenAcceptedThenLogout() throws Exception {
		tv.command("up");
		tv.command("up");
		assertEquals("Press OK to Login", entry());
		tv.command("ok");
		// Pressing Login with both fields empty must give a message, not a login attempt.
		tv.command("button Login");
		assertEquals("Please fill all the fields to continue", message());
		tv.command("button Ok");
		// After a dialog's Ok, focus is back on the menu entry, so "ok" opens the login form
		// again.
		tv.command("ok");
		login("ann", "wrong");
		assertEquals("Invalid username or password", message());
		// A refused login leaves the uid at 0.
		assertEquals(0, GlobalObject.uid);
		tv.command("button Ok");
		tv.command("ok");
		login("ann", "secret1");
		assertEquals(11, GlobalObject.uid);
		for (int i = 0; i < 3; i++)
			tv.command("up");
		// After a login, three presses of up lead to the same entry, which now offers logout and
		// shows the user name.
		assertEquals("Press OK to Logout ann", entry());
		tv.command("ok");
		assertEquals("Are you sure you want to logout?", message());
		tv.command("button Ok");
		// Confirming the dialog logs out, so the uid is 0 again and the entry offers login once
		// more.
		assertEquals(0, GlobalObject.uid);
		tv.command("up");
		tv.command("up");
		tv.command("up");
		assertEquals("Press OK to Login", entry());
	}

	@Test
	public void registerChecksTheEmailThenRegisters() throws Exception {
		for (int i = 0; i < 3; i++)
			tv.command("up");
		tv.command("ok");
		tv.command("field username_edit bob");
		tv.command("field password_edit pw1");
		// "bob@" has no domain, so registration must stop at the email message.
		tv.command("field email_edit bob@");
		tv.command("button Register");
		assertEquals("Please enter a valid email address and try again", message());
		tv.command("button Ok");
		tv.command("ok");
		tv.command("field username_edit bob");
		tv.command("field password_edit pw1");
		tv.command("field email_edit bob@example.com");
		tv.command("button Register");
		assertEquals("Thank you for registering, bob", message());
		// A successful registration also logs the new user in, which leaves a non-zero uid.
		assertNotEquals(0, GlobalObject.uid);
	}

	@Test
	public void guestFavoriteAsksLoginThenAddsAndRemoves() throws Exception {
		// As a guest, choosing Add to favorites asks for a login first, and the add then finishes
		// without another press.
		assertEquals("Add to favorites", entry());
		tv.command("ok");
		login("ann", "secret1");
		assertEquals("This video has been added to your favorites", ShadowToast.getTextOfLatestToast());
		tv.command("up");
		assertEquals("Remove from favorites", entry());
		tv.command("ok");
		assertEquals("This video has been removed from your favorites list", ShadowToast.getTextOfLatestToast());
		// After removal the entry toggles back to offering the add.
		assertEquals("Add to favorites", entry());
	}

	@Test
	public void favoritesPlaylistIsEmptyThenPlaysTheAddedVideo() throws Exception {
		tv.command("up");
		tv.command("ok");
		login("ann", "secret1");
		// The new user has no favorites yet, so opening the list gives this message.
		assertEquals("Sorry, your favorites cannot be loaded. Please check if you have any video in your favorites", message());
		tv.command("button Ok");
		tv.command("down");
		tv.command("ok");
		tv.command("ok");
		tv.command("up");
		tv.command("ok");
		assertEquals("Favorite Videos", ((TextView) tv.current().findViewById(R.id.callout_up)).getText().toString());
		assertEquals("Counting Stars", ((TextView) tv.current().findViewById(R.id.playlistTitle)).getText().toString());
		// the menu's timeout takes the playlist with it, and the menu opens it again
		tv.command("video prepared");
		// Six seconds with no key press let the menu time out.
		tv.command("wait 6");
		assertEquals(android.view.View.INVISIBLE, tv.current().findViewById(R.id.playlist).getVisibility());
		for (String c : new String[] {"down", "down", "left", "left", "up", "up", "ok"})
			tv.command(c);
		assertEquals("Favorite Videos", ((TextView) tv.current().findViewById(R.id.callout_up)).getText().toString());
		tv.command("ok");
		// OK on the playlist starts its only video, whose path ends in video1001.mp4.
		assertTrue(shadowOf((android.widget.VideoView) tv.current().findViewById(R.id.videoView)).getVideoPath().endsWith("video1001.mp4"));
	}

	@Test
	public void emailValidation() {
		// The address needs a dotted domain after the @ and no spaces; both false cases break one
		// of these.
		assertTrue(Utilities.validateEmail("ann.lee@mail.example.com"));
		assertFalse(Utilities.validateEmail("ann@example"));
		assertFalse(Utilities.validateEmail("ann example.com"));
	}

	@Test
	public void removingAFavoriteBeforeTheListLoadedIsConfirmed() throws Exception {
		tv.command("up");
		tv.command("ok");
		login("ann", "secret1");
		// a data manager that never fetched the favorites removes one the server holds
		com.dorridex.datamanager.Object_Vods vod = new com.dorridex.datamanager.Object_Vods();
		vod.nodeId = "501";
		// Adds the video through the app's own data manager, so the server holds it as a favorite.
		GlobalObject.dataManagerObj.addVideoToFav(vod);
		// A fresh DataManager has fetched no favorites list, yet removing the video must still be
		// confirmed with "true".
		assertEquals("true", new com.dorridex.datamanager.DataManager().rmvVideoFromFav(vod));
	}

	@Test
	public void aLoginReloadsTheGridOnce() throws Exception {
		tv.command("ok");
		login("ann", "secret1");
		// to the grid, which loads again for the new user, and to its third video
		for (String c : new String[] {"down", "right", "up", "up", "right", "right"})
			tv.command(c);
		// "3/8" is the focused video's place out of eight in the grid that loaded for the new
		// user.
		assertEquals("3/8", ((TextView) tv.current().findViewById(R.id.vodCount)).getText().toString());
		// away and back to the grid from the menu bar
		for (String c : new String[] {"back", "down", "down", "left"})
			tv.command(c);
		// The count and position are unchanged after leaving and returning, so the grid did not
		// load a second time.
		assertEquals("3/8", ((TextView) tv.current().findViewById(R.id.vodCount)).getText().toString());
	}
}
