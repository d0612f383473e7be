/*
 * Stand-in for the video catalogue server (a server that can't be had here). A small HTTP server
 * on 127.0.0.1:80 that answers the app's catalogue, account, favorites, notification and logging
 * requests from the data file stubs/data/catalog.json, keeping users, sessions and favorites in
 * memory. The JVM setting -Djdk.net.hosts.file=stubs/hosts maps the app's host to 127.0.0.1.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogServer {
	private final File dataDir;
	private final JSONObject data;
	private final String host;
	private HttpServer server;
	private final AtomicInteger inFlight = new AtomicInteger();
	private final Map<String, JSONObject> videosById = new HashMap<>();
	private final Map<String, JSONObject> videosByNode = new HashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	/** deviceId -> logged-in user */
	private final Map<String, JSONObject> sessions = new HashMap<>();
	/** uid -> favorite node ids, newest first */
	private final Map<String, List<String>> favorites = new HashMap<>();
	private final List<String> loggedViews = new ArrayList<>();
	private int nextUid = 100;
	private int notificationsSent = 0;

	public CatalogServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8));
		host = data.getString("host");
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			videosById.put(v.getString("id"), v);
			videosByNode.put(v.getString("node_id"), v);
		}
		JSONArray u = data.getJSONArray("users");
		for (int i = 0; i < u.length(); i++)
			users.add(u.getJSONObject(i));
	}

	public JSONObject data() {
		return data;
	}

	public CatalogServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Requests being answered right now. */
	public int inFlight() {
		return inFlight.get();
	}

	/** Views logged through applogger.php, as "node id/type". */
	public synchronized List<String> loggedViews() {
		return new ArrayList<>(loggedViews);
	}

	private void handle(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json";
			int status = 200;
			if (path.startsWith("/files/")) {
				File f = new File(new File(dataDir, data.getString("files")), new File(path).getName());
				if (f.isFile()) {
					body = Files.readAllBytes(f.toPath());
					type = f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".gif") ? "image/gif"
							: f.getName().endsWith(".html") ? "text/html" : "text/calendar";
				} else {
					status = 404;
					body = new byte[0];
				}
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				JSONObject rsp;
				synchronized (this) {
					rsp = answer(name, params);
				}
				if (rsp == null) {
					status = 404;
					body = new byte[0];
				} else {
					body = rsp.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (JSONException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
			inFlight.decrementAndGet();
		}
	}

	private JSONObject answer(String name, Map<String, String> p) throws JSONException {
		switch (name) {
			case "index.php": return root(p);
			case "channel.php": return channel(p.get("id"));
			case "rows.php": return rows(p);
			case "recipeInfo.php": return videoInfo(p.get("nid"));
			case "getSuggestions.php": return search(p.get("keys"), intParam(p, "max-results", 20), true);
			case "recipes.php": return search(p.get("keys"), intParam(p, "max-results", 50), false);
			case "similar.php": return similar(p.get("keys"));
			case "login.php": return login(p);
			case "register.php": return register(p);
			case "logout.php": return logout(p);
			case "getLoginStatus.php": return new JSONObject().put("uid", uidOf(p));
			case "getFavorites.php": return getFavorites(p);
			case "addFavorite.php": return changeFavorite(p, true);
			case "removeFavorite.php": return changeFavorite(p, false);
			case "notification.php": return notification();
			case "ad.php": return ad(p.get("domainId"));
			case "applogger.php":
				loggedViews.add(p.get("id") + "/" + p.get("type"));
				return new JSONObject().put("status", "ok");
			default: return null;
		}
	}

	private JSONObject root(Map<String, String> p) throws JSONException {
		JSONObject rsp = new JSONObject().put("status", "ok");
		JSONObject config = data.getJSONObject("config");
		for (java.util.Iterator<String> it = config.keys(); it.hasNext();) {
			String k = it.next();
			rsp.put(k, config.get(k));
		}
		JSONObject user = sessions.get(p.get("deviceId"));
		if (user != null) {
			rsp.put("uid", user.getString("uid")).put("sessionid", user.getString("session"))
					.put("username", user.getString("user"));
		}
		JSONArray channels = new JSONArray();
		JSONArray list = data.getJSONArray("channels");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			channels.put(channelEntry(c.getString("name"), c.getString("description"),
					host + "/channel.php?id=" + c.getString("id"), "channel"));
		}
		return rsp.put("channels", channels);
	}

	private JSONObject channel(String id) throws JSONException {
		JSONArray list = data.getJSONArray("channels");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (!c.getString("id").equals(id))
				continue;
			JSONArray rows = new JSONArray();
			JSONArray cats = c.getJSONArray("categories");
			for (int j = 0; j < cats.length(); j++) {
				JSONObject cat = data.getJSONObject("categories").getJSONObject(cats.getString(j));
				rows.put(channelEntry(cat.getString("name"), cat.getString("description"),
						host + "/rows.php?cat=" + cats.getString(j) + "&max-results=" + data.getInt("pageSize"), "category"));
			}
			return new JSONObject().put("status", "ok").put("channels", rows);
		}
		return new JSONObject().put("status", "error");
	}

	private static JSONObject channelEntry(String name, String description, String url, String feedType) throws JSONException {
		return new JSONObject().put("name", name).put("description", description).put("url", url).put("feed_type", feedType);
	}

	/** One page of a category: start-index is the page number, max-results its size. */
	private JSONObject rows(Map<String, String> p) throws JSONException {
		JSONObject cat = data.getJSONObject("categories").optJSONObject(String.valueOf(p.get("cat")));
		if (cat == null)
			return new JSONObject().put("status", "error");
		JSONArray ids = cat.getJSONArray("videos");
		int size = intParam(p, "max-results", data.getInt("pageSize"));
		int first = intParam(p, "start-index", 0) * size;
		List<JSONObject> page = new ArrayList<>();
		for (int i = first; i < Math.min(first + size, ids.length()); i++)
			page.add(videosById.get(ids.getString(i)));
		return results(page).put("total", ids.length());
	}

	private JSONObject results(List<JSONObject> videos) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject v : videos) {
			arr.put(new JSONObject().put("id", v.getString("id")).put("node_id", v.getString("node_id"))
					.put("title", v.getString("title")).put("author", v.getString("author"))
					.put("type", v.getString("type")).put("description", v.getString("description"))
					.put("main_picture", file(v.getString("image"))).put("video_url", videoUrl(v)));
		}
		return new JSONObject().put("status", "ok").put("results", arr);
	}

	private String file(String name) {
		return host + "/files/" + name;
	}

	private String videoUrl(JSONObject v) throws JSONException {
		return host + "/files/video" + v.getString("id") + ".mp4";
	}

	private JSONObject videoInfo(String nid) throws JSONException {
		JSONObject v = videosById.get(nid);
		if (v == null)
			return new JSONObject().put("status", "error");
		JSONObject node = new JSONObject(data.getJSONObject("details").toString())
				.put("title", v.getString("title")).put("field_recipe_description_value", v.getString("description"))
				.put("main_picture_url", file(v.getString("image"))).put("video_url", videoUrl(v))
				.put("type", v.getString("type")).put("author", v.getString("author"))
				.put("video_id", v.getString("node_id")).put("uid", "0");
		JSONArray info = new JSONArray();
		JSONArray items = data.getJSONArray("info");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			info.put(new JSONObject().put("title", item.getString("title")).put("value", v.getString(item.getString("field")))
					.put("icon", file(item.getString("icon"))).put("icon_select", file(item.getString("icon_select"))));
		}
		return new JSONObject().put("status", "ok").put("node_data", node).put("infodata", info);
	}

	/** Videos whose title holds every word of keys, in catalogue order. */
	private JSONObject search(String keys, int max, boolean titlesOnly) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		String[] words = keys == null ? new String[0] : keys.trim().toLowerCase().split("\\s+");
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length() && found.size() < max; i++) {
			String title = videos.getJSONObject(i).getString("title").toLowerCase();
			boolean all = true;
			for (String w : words)
				all &= title.contains(w);
			if (all)
				found.add(videos.getJSONObject(i));
		}
		if (!titlesOnly)
			return found.isEmpty() ? new JSONObject().put("status", "error").put("message", "No results found") : results(found);
		JSONArray arr = new JSONArray();
		for (JSONObject v : found)
			arr.put(new JSONObject().put("title", v.getString("title")));
		return new JSONObject().put("status", "ok").put("results", arr);
	}

	/** The other videos of every category that holds the video with this node id. */
	private JSONObject similar(String nodeId) throws JSONException {
		JSONObject video = videosByNode.get(nodeId);
		Map<String, JSONObject> related = new LinkedHashMap<>();
		JSONObject cats = data.getJSONObject("categories");
		for (java.util.Iterator<String> it = cats.keys(); it.hasNext();) {
			JSONArray ids = cats.getJSONObject(it.next()).getJSONArray("videos");
			boolean holds = false;
			for (int i = 0; i < ids.length(); i++)
				holds |= video != null && ids.getString(i).equals(video.getString("id"));
			for (int i = 0; holds && i < ids.length(); i++)
				if (!ids.getString(i).equals(video.getString("id")))
					related.put(ids.getString(i), videosById.get(ids.getString(i)));
		}
		return results(new ArrayList<>(related.values()));
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		for (JSONObject u : users) {
			if (u.getString("user").equals(p.get("user")) && u.getString("pass").equals(p.get("pass")))
				return startSession(u, p.get("deviceId"), "Welcome " + u.getString("user"));
		}
		return new JSONObject().put("status", "error").put("message", "Invalid username or password");
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String name = p.get("username");
		for (JSONObject u : users) {
			if (u.getString("user").equalsIgnoreCase(name) || u.getString("email").equalsIgnoreCase(p.get("emailid")))
				return new JSONObject().put("status", "error").put("message", "This username or email is already registered");
		}
		JSONObject u = new JSONObject().put("user", name).put("pass", p.get("password")).put("email", p.get("emailid"))
				.put("uid", String.valueOf(nextUid++));
		users.add(u);
		return startSession(u, p.get("deviceId"), "Thank you for registering, " + name);
	}

	private JSONObject startSession(JSONObject u, String deviceId, String msg) throws JSONException {
		u.put("session", "s" + u.getString("uid") + "-" + Long.toHexString(System.nanoTime()));
		sessions.put(deviceId, u);
		return new JSONObject().put("status", "ok").put("uid", u.getString("uid"))
				.put("session-id", u.getString("session")).put("message", msg);
	}

	/** The logged-in user whose uid and session-id the request carries, or null. */
	private JSONObject userOf(Map<String, String> p) throws JSONException {
		for (JSONObject u : sessions.values()) {
			if (u.getString("uid").equals(p.get("uid")) && u.getString("session").equals(p.get("session-id")))
				return u;
		}
		return null;
	}

	private String uidOf(Map<String, String> p) throws JSONException {
		JSONObject u = sessions.get(p.get("deviceId"));
		return u == null ? "0" : u.getString("uid");
	}

	private JSONObject logout(Map<String, String> p) throws JSONException {
		JSONObject u = userOf(p);
		if (u == null)
			return new JSONObject().put("status", "false");
		sessions.values().remove(u);
		return new JSONObject().put("status", "true");
	}

	private JSONObject getFavorites(Map<String, String> p) throws JSONException {
		JSONObject u = userOf(p);
		if (u == null)
			return new JSONObject().put("status", "error");
		List<JSONObject> list = new ArrayList<>();
		for (String node : favorites.getOrDefault(u.getString("uid"), new ArrayList<>()))
			list.add(videosByNode.get(node));
		return results(list);
	}

	private JSONObject changeFavorite(Map<String, String> p, boolean add) throws JSONException {
		JSONObject u = userOf(p);
		String node = p.get("videoId");
		if (u == null)
			return new JSONObject().put("status", "false").put("description", "Please login to manage your favorites");
		if (!videosByNode.containsKey(node))
			return new JSONObject().put("status", "false").put("description", "No such video");
		List<String> list = favorites.computeIfAbsent(u.getString("uid"), k -> new ArrayList<>());
		if (add == list.contains(node))
			return new JSONObject().put("status", "false")
					.put("description", add ? "This video is already in your favorites" : "This video is not in your favorites");
		if (add)
			list.add(0, node);
		else
			list.remove(node);
		return new JSONObject().put("status", "true");
	}

	/** The data's notifications, one a request, in turn. */
	private JSONObject notification() throws JSONException {
		JSONArray all = data.getJSONArray("notifications");
		JSONObject n = all.getJSONObject(notificationsSent++ % all.length());
		String image = n.optString("image");
		return new JSONObject().put("status", "ok").put("data", new JSONObject()
				.put("message", n.getString("message")).put("image", image.isEmpty() ? "" : file(image)));
	}

	/** The ad the data holds for the ad domain, if any. */
	private JSONObject ad(String domainId) throws JSONException {
		JSONObject ads = data.optJSONObject("ads");
		JSONObject ad = ads == null || domainId == null ? null : ads.optJSONObject(domainId);
		if (ad == null)
			return new JSONObject().put("status", "none").put("message", "No ad for this domain");
		return new JSONObject().put("status", "ok").put("ad", ad);
	}

	private static int intParam(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}
}
