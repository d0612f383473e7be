/*
 * Stand-in for the ad SDK (outside code that can't be had here): the corner an overlay sits in.
 */
package com.calrefen.android.sdk;

public enum YuMeImageRegion {
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
