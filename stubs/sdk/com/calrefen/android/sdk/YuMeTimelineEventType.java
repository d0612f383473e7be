/*
 * Stand-in for the ad SDK (outside code that can't be had here): what a timeline event counts in.
 */
package com.calrefen.android.sdk;

public enum YuMeTimelineEventType {
	NONE, PLAYBACK_PERCENTAGE, ABSOLUTE_TIME_IN_SECONDS
}
