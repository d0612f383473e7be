/*
 * Stand-in for the ad SDK (outside code that can't be had here): the orientations an ad's base asset allows.
 */
package com.calrefen.android.sdk;

public enum YuMeBaseAssetOrientation {
	LANDSCAPE_ONLY, PORTRAIT_LANDSCAPE, PORTRAIT_ONLY
}
