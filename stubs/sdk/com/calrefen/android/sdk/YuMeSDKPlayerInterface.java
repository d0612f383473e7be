/*
 * Stand-in for the ad SDK (outside code that can't be had here): what the ad player reports to the SDK.
 */
package com.calrefen.android.sdk;

public interface YuMeSDKPlayerInterface {
	/** A timeline point was reached: an event's id, or with NONE the playback time in seconds. */
	void YuMeSDKPlayer_TimelineEventOccured(YuMeTimelineEventType type, int value) throws YuMeException;

	/** The viewer touched the overlay with this id. */
	void YuMeSDKPlayer_ClickEventOccured(int overlayId) throws YuMeException;

	void YuMeSDKPlayer_SetSurveyStatus(YuMeSurveyStatus status) throws YuMeException;

	/** The ad has ended. */
	void YuMeSDKPlayer_AdCompleted();
}
