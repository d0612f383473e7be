/*
 * Stand-in for the ad SDK (outside code that can't be had here): where an overlay is placed.
 */
package com.calrefen.android.sdk;

public enum YuMeOverlayType {
	NONE, ZONE_OVERLAY, CONTROL_BAR_OVERLAY
}
