/*
 * Feeds raw JSON strings to Parser and checks both the objects it returns and the config it writes
 * into GlobalObject's static fields. Bad status, missing required fields and text that is not JSON
 * are expected to end as null, an empty list or a generic message, not as an exception. Because
 * GlobalObject is static, each assertion reads whatever the latest parse left there.
 */
package com.dorridex.datamanager;

import static org.junit.Assert.*;

import com.dorridex.happykidsOuya.GlobalObject;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	private final Parser parser = new Parser();

	@Test
	public void rootCategoriesCarryTheConfigFlags() throws Exception {
		String rsp = "{\"status\":\"ok\",\"uid\":\"7\",\"sessionid\":\"s1\",\"username\":\"ann\","
				+ "\"adActivation\":\"TRUE\",\"adInterval\":\"3\",\"adProbability\":\"x\",\"adDomainId\":\"d\","
				+ "\"adServerUrl\":\"http://ads/ad.php\",\"playerlogourl\":\"\",\"notificationInterval\":\"6\","
				+ "\"enableNotifications\":\"false\",\"channels\":[{\"name\":\"Kids\",\"url\":\"u1\",\"feed_type\":\"cat\"}]}";
		ArrayList<Object_Categories> cats = (ArrayList<Object_Categories>) parser.parseRootCategories(rsp);
		assertEquals(1, cats.size());
		assertEquals("Kids", cats.get(0).title);
		// A channel without a description is expected to get "" rather than null.
		assertEquals("", cats.get(0).description);
		assertEquals(7, GlobalObject.uid);
		assertEquals("ann", GlobalObject.uname);
		assertTrue(GlobalObject.showAds);
		assertEquals(3, GlobalObject.AdInterval);
		// adProbability "x" is not a number, so the probability falls back to 0.
		assertEquals(0, GlobalObject.AdProbability);
		assertEquals("http://ads/ad.php", GlobalObject.yumeUrl);
		// An empty playerlogourl is expected to leave no watermark URL at all (null), not "".
		assertNull(GlobalObject.watermarkUrl);
		// an interval switches notifications on whatever enableNotifications says
		assertTrue(GlobalObject.enableNotification);
		assertEquals(6, GlobalObject.notificationInterval);
	}

	@Test
	public void missingConfigFallsBackToDefaults() throws Exception {
		// The uid "abc" is not a number, so it falls back to 0, and the missing username gives
		// "Guest".
		parser.parseAppConfigParams(new JSONObject("{\"adActivation\":\"true\",\"uid\":\"abc\"}"));
		assertEquals(0, GlobalObject.uid);
		assertEquals("Guest", GlobalObject.uname);
		// no ad domain or server turns ads off
		assertFalse(GlobalObject.showAds);
		assertFalse(GlobalObject.enableNotification);
		assertFalse(GlobalObject.showVideoInfo);
	}

	@Test
	public void rootCategoriesFailOnBadStatusOrMissingUrl() {
		assertNull(parser.parseRootCategories("{\"status\":\"error\",\"channels\":[]}"));
		// One channel without a url makes the whole list null, not a list without that channel.
		assertNull(parser.parseRootCategories("{\"status\":\"ok\",\"channels\":[{\"name\":\"a\",\"feed_type\":\"c\"}]}"));
		// An ok reply with no channels is still a failure: null, not an empty list.
		assertNull(parser.parseRootCategories("{\"status\":\"ok\",\"channels\":[]}"));
		assertNull(parser.parseRootCategories("not json"));
	}

	@Test
	public void vodsAreReadAndUnknownFieldsSkipped() {
		String rsp = "{\"total\":2,\"status\":\"ok\",\"results\":[{\"id\":\"1\",\"title\":\"A\",\"type\":\"video\","
				+ "\"author\":\"Bo\",\"main_picture\":\"p.png\",\"node_id\":\"n1\",\"video_url\":\"v.mp4\",\"extra\":\"x\"},"
				+ "{\"id\":\"2\",\"title\":\"B\",\"description\":\"d\"}]}";
		ArrayList<Object_Vods> vods = parser.parseVods(rsp);
		assertEquals(2, vods.size());
		Object_Vods a = vods.get(0);
		assertEquals("n1", a.nodeId);
		assertEquals("v.mp4", a.url);
		assertEquals("p.png", a.imageUrl);
		// Fields the parser does not know, such as "extra", are skipped, and a missing description
		// reads as "".
		assertEquals("", a.description);
		assertEquals("d", vods.get(1).description);
		assertNull(parser.parseVods("{\"status\":\"fail\",\"results\":[]}"));
		// A reply without results gives null even when its status is ok.
		assertNull(parser.parseVods("{\"status\":\"ok\"}"));
	}

	@Test
	public void emptyRepliesEndTheParse() throws Exception {
		Object[] got = new Object[3];
		// The parse runs on its own thread and is joined with a timeout, so a parse that never
		// returns fails the assertion instead of hanging the run. The thread is a daemon so that a
		// stuck parse cannot keep the JVM alive.
		Thread parse = new Thread(() -> {
			got[0] = parser.parseVods("");
			got[1] = parser.parseSuggestionList("");
			got[2] = parser.parseNotificationRsp("");
		});
		parse.setDaemon(true);
		parse.start();
		parse.join(10000);
		assertFalse("the parse never ended", parse.isAlive());
		assertNull(got[0]);
		// The suggestion parser answers an empty reply with an empty list, while the other two
		// give null.
		assertTrue(((ArrayList) got[1]).isEmpty());
		assertNull(got[2]);
	}

	@Test
	public void loginReplyKeepsMessageAndSessionOnlyWhenOk() {
		Map ok = parser.parseLoginInfo("{\"status\":\"ok\",\"uid\":\"5\",\"session-id\":\"abc\",\"message\":\"Welcome\"}");
		assertEquals("5", ok.get("uid"));
		assertEquals("abc", ok.get("session-id"));
		Map refused = parser.parseLoginInfo("{\"status\":\"error\",\"message\":\"Wrong password\"}");
		assertEquals("Wrong password", refused.get("msg"));
		assertNull(refused.get("uid"));
		// An ok status without a uid is treated as a failed reply, so the whole map is null.
		assertNull(parser.parseLoginInfo("{\"status\":\"ok\",\"message\":\"no uid\"}"));
		assertTrue(parser.parseLogoutInfo("{\"status\":\"TRUE\"}"));
		// Logout succeeds only on the status "TRUE"; "ok" counts as failure here.
		assertFalse(parser.parseLogoutInfo("{\"status\":\"ok\"}"));
	}

	@Test
	public void favoriteRepliesGiveTrueOrTheServersReason() {
		assertEquals("true", parser.parseAddToFavRsp("{\"status\":\"true\"}"));
		assertEquals("Already there", parser.parseAddToFavRsp("{\"status\":\"false\",\"description\":\"Already there\"}"));
		String generic = "Sorry, your request could not be served at the moment. Please try again later";
		// An empty server description falls back to the generic text, and so does a reply that is
		// not JSON.
		assertEquals(generic, parser.parseAddToFavRsp("{\"status\":\"false\",\"description\":\"\"}"));
		assertEquals(generic, parser.parseRemoveFromFavRsp("garbage"));
	}

	@Test
	public void notificationReplyNeedsOkStatusAndData() {
		Object_Notification n = parser.parseNotificationRsp("{\"status\":\"ok\",\"data\":{\"message\":\"Hi\",\"image\":\"\",\"id\":3}}");
		assertEquals("Hi", n.msg);
		assertEquals("", n.iconUrl);
		// A status other than ok gives null even when data is present.
		assertNull(parser.parseNotificationRsp("{\"status\":\"none\",\"data\":{\"message\":\"Hi\"}}"));
		assertNull(parser.parseNotificationRsp("{\"status\":\"ok\"}"));
	}
}
