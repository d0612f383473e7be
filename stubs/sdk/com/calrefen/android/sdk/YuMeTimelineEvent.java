/*
 * Stand-in for the ad SDK (outside code that can't be had here): a point of the ad's playback that the player reports when reached.
 */
package com.calrefen.android.sdk;

public class YuMeTimelineEvent {
	public int eventId;
	public YuMeTimelineEventType eEventType = YuMeTimelineEventType.NONE;
	public int value;
}
