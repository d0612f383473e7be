/*
 * Stand-in for the ad SDK (outside code that can't be had here): the ad the player is asked to play.
 */
package com.calrefen.android.sdk;

import java.util.List;

public class YuMeAdInfo {
	public YuMeAssetType eBaseAssetType;
	public String baseAssetUrl;
	public int baseAssetID;
	/** seconds */
	public int baseAssetDuration;
	public boolean bIsBaseAssetClickable;
	public boolean bIsBaseAssetSwipable;
	public YuMeBaseAssetOrientation eBaseAssetOrientation = YuMeBaseAssetOrientation.PORTRAIT_LANDSCAPE;
	public List<YuMeImageInfo> imagesList;
	public List<YuMeTimerInfo> timersList;
	public YuMeControlBarInfo controlBarInfo;
	public List<YuMeTimelineEvent> timelineEventsList;
	/** seconds between periodic timeline reports; 0 for none */
	public int timelineEventInterval;
}
