/*
 * Stand-in for the ad SDK (outside code that can't be had here). It is not the ad service: it
 * fetches one ad as JSON from the ad server URL and domain id the app passes, hands it to the ad
 * player to play in the parent view, takes the player's reports (keeping them in reports()), runs
 * the timeline actions the ad ties to its events (show or hide an overlay, the calendar offer, a
 * survey page), and tells the app once the ad is over. With no player, no answer, a bad answer or
 * no ad, it reports the ad done at once.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuMeSDKInterface implements YuMeSDKPlayerInterface {
	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appListener;
	private YuMePlayerInterface player;
	private boolean playing;
	/** timeline event id -> the action the ad ties to it */
	private final Map<Integer, JSONObject> actions = new HashMap<Integer, JSONObject>();

	/** What the SDK was told and did, oldest first. */
	public static List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	public void setPlayer(YuMePlayerInterface adPlayer) {
		player = adPlayer;
	}

	/** Asks for an ad from adServerUrl for domainId, to play in parentView. */
	public void showAd(final String adServerUrl, final String domainId, final FrameLayout parentView, YuMeAppInterface listener) {
		appListener = listener;
		if (player == null || adServerUrl == null || adServerUrl.length() == 0) {
			adCompleted();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final YuMeAdInfo ad = fetch(adServerUrl, domainId);
				uiHandler.post(new Runnable() {
					public void run() {
						if (ad == null) {
							adCompleted();
						} else {
							reports.add("playing ad " + ad.baseAssetID);
							playing = true;
							player.playAd(ad, parentView, YuMeSDKInterface.this);
						}
					}
				});
			}
		}).start();
	}

	/** Pauses the ad that is playing, if any. */
	public void pauseAd() {
		if (playing)
			player.pauseAd();
	}

	/** Ends the ad that is playing, if any. */
	public void stopAd() {
		if (playing)
			player.stopAd();
	}

	public void deInit() {
		stopAd();
		appListener = null;
	}

	private YuMeAdInfo fetch(String adServerUrl, String domainId) {
		try {
			String url = adServerUrl + (adServerUrl.indexOf('?') < 0 ? "?" : "&") + "domainId=" + URLEncoder.encode(domainId, "UTF-8");
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			if (http.getResponseCode() != 200) {
				reports.add("no ad: server answered " + http.getResponseCode());
				return null;
			}
			InputStream in = http.getInputStream();
			JSONObject rsp = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			in.close();
			if (!rsp.has("ad")) {
				reports.add("no ad: " + rsp.optString("message"));
				return null;
			}
			return parseAd(rsp.getJSONObject("ad"));
		} catch (Exception e) {
			reports.add("no ad: " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private YuMeAdInfo parseAd(JSONObject a) throws JSONException {
		YuMeAdInfo ad = new YuMeAdInfo();
		ad.eBaseAssetType = YuMeAssetType.valueOf(a.getString("type"));
		ad.baseAssetUrl = a.getString("url");
		ad.baseAssetID = a.getInt("id");
		ad.baseAssetDuration = a.optInt("duration");
		ad.bIsBaseAssetClickable = a.optBoolean("clickable");
		ad.eBaseAssetOrientation = YuMeBaseAssetOrientation.valueOf(a.optString("orientation", "PORTRAIT_LANDSCAPE"));
		ad.timelineEventInterval = a.optInt("timelineInterval");
		JSONArray images = a.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject o = images.getJSONObject(i);
			YuMeImageInfo image = new YuMeImageInfo();
			image.imageID = o.getInt("id");
			image.imageURL = o.getString("url");
			image.eType = YuMeOverlayType.valueOf(o.getString("type"));
			image.eRegion = YuMeImageRegion.valueOf(o.optString("region", "BOTTOM_LEFT"));
			image.positionInRegion = o.optInt("position", -1);
			image.xPercent = o.optInt("x", -1);
			image.yPercent = o.optInt("y", -1);
			image.widthPercent = o.optInt("width", -1);
			image.heightPercent = o.optInt("height", -1);
			image.zIndex = o.optInt("z", -1);
			image.bIsVisibleAtStart = o.optBoolean("visibleAtStart");
			image.bIsClickable = o.optBoolean("clickable");
			if (ad.imagesList == null)
				ad.imagesList = new ArrayList<YuMeImageInfo>();
			ad.imagesList.add(image);
		}
		JSONArray timers = a.optJSONArray("timers");
		for (int i = 0; timers != null && i < timers.length(); i++) {
			JSONObject o = timers.getJSONObject(i);
			YuMeTimerInfo timer = new YuMeTimerInfo();
			timer.timerID = o.getInt("id");
			timer.backgroundImgURL = o.optString("background", null);
			timer.eType = YuMeOverlayType.valueOf(o.getString("type"));
			timer.eRegion = YuMeImageRegion.valueOf(o.optString("region", "BOTTOM_LEFT"));
			timer.positionInRegion = o.optInt("position", -1);
			timer.xPercent = o.optInt("x", -1);
			timer.yPercent = o.optInt("y", -1);
			timer.widthPercent = o.optInt("width", -1);
			timer.heightPercent = o.optInt("height", -1);
			timer.zIndex = o.optInt("z", -1);
			timer.duration = o.optInt("duration", ad.baseAssetDuration);
			timer.bIsVisibleAtStart = o.optBoolean("visibleAtStart");
			if (ad.timersList == null)
				ad.timersList = new ArrayList<YuMeTimerInfo>();
			ad.timersList.add(timer);
		}
		JSONObject bar = a.optJSONObject("controlBar");
		if (bar != null) {
			ad.controlBarInfo = new YuMeControlBarInfo();
			ad.controlBarInfo.bIsVisibleAtStart = bar.optBoolean("visibleAtStart");
			ad.controlBarInfo.height = bar.optInt("height", 48);
		}
		JSONArray timeline = a.optJSONArray("timeline");
		actions.clear();
		for (int i = 0; timeline != null && i < timeline.length(); i++) {
			JSONObject o = timeline.getJSONObject(i);
			YuMeTimelineEvent event = new YuMeTimelineEvent();
			event.eventId = o.getInt("id");
			event.eEventType = YuMeTimelineEventType.valueOf(o.getString("type"));
			event.value = o.getInt("value");
			if (ad.timelineEventsList == null)
				ad.timelineEventsList = new ArrayList<YuMeTimelineEvent>();
			ad.timelineEventsList.add(event);
			if (o.has("action"))
				actions.put(event.eventId, o);
		}
		return ad;
	}

	@Override
	public void YuMeSDKPlayer_TimelineEventOccured(YuMeTimelineEventType type, int value) throws YuMeException {
		reports.add(type == YuMeTimelineEventType.NONE ? "time " + value + " s" : "event " + value);
		JSONObject action = type == YuMeTimelineEventType.NONE ? null : actions.get(value);
		if (action == null || !playing)
			return;
		String what = action.optString("action");
		if (what.equals("show"))
			player.showOverlay(action.optInt("target"));
		else if (what.equals("hide"))
			player.hideOverlay(action.optInt("target"));
		else if (what.equals("calendar"))
			player.showCalendar(action.optString("url"));
		else if (what.equals("survey"))
			player.showSurvey(action.optString("url"));
	}

	@Override
	public void YuMeSDKPlayer_ClickEventOccured(int overlayId) throws YuMeException {
		reports.add("click on " + overlayId);
	}

	@Override
	public void YuMeSDKPlayer_SetSurveyStatus(YuMeSurveyStatus status) throws YuMeException {
		reports.add("survey " + status);
	}

	@Override
	public void YuMeSDKPlayer_AdCompleted() {
		reports.add("ad completed");
		adCompleted();
	}

	private void adCompleted() {
		playing = false;
		final YuMeAppInterface listener = appListener;
		appListener = null;
		if (listener != null) {
			uiHandler.post(new Runnable() {
				public void run() {
					listener.YuMeApp_AdCompleted();
				}
			});
		}
	}
}
