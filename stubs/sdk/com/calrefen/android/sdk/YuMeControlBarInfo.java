/*
 * Stand-in for the ad SDK (outside code that can't be had here): the control bar an ad's overlays sit in.
 */
package com.calrefen.android.sdk;

public class YuMeControlBarInfo {
	public boolean bIsVisibleAtStart;
	/** in pixels */
	public int height;
}
