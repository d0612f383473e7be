/*
 * Stand-in for the ad SDK (outside code that can't be had here): the listener through which
 * the SDK tells the app that an ad is over.
 */
package com.calrefen.android.sdk;

public interface YuMeAppInterface {
	/** Called on the UI thread once per showAd: the ad ended, failed, or none could be had. */
	void YuMeApp_AdCompleted();
}
