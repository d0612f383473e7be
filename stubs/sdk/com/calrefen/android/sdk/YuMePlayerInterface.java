/*
 * Stand-in for the ad SDK (outside code that can't be had here): what the SDK asks of the ad player, on the UI thread.
 */
package com.calrefen.android.sdk;

import android.widget.FrameLayout;

public interface YuMePlayerInterface {
	void playAd(YuMeAdInfo adInfo, FrameLayout parentView, YuMeSDKPlayerInterface sdk);

	void pauseAd();

	/** Ends the ad at once; the player then reports it completed. */
	void stopAd();

	void showOverlay(int overlayId);

	void hideOverlay(int overlayId);

	/** Offers to add the events of the ICS file at url to the device's calendar. */
	void showCalendar(String url);

	void showSurvey(String url);
}
