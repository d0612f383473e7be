/*
 * Stand-in for the ad SDK (outside code that can't be had here). It is not the real ad service:
 * it only takes the app's ad requests and reports each one done on the UI thread, as the app
 * expects. With no ad player handed to it, every request ends at once.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class YuMeSDKInterface {
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appListener;

	/** Asks for an ad from adServerUrl for domainId, to play in parentView. */
	public void showAd(String adServerUrl, String domainId, FrameLayout parentView, YuMeAppInterface listener) {
		appListener = listener;
		adCompleted();
	}

	/** Pauses the ad that is playing, if any. */
	public void pauseAd() {
	}

	/** Ends the ad that is playing, if any. */
	public void stopAd() {
	}

	public void deInit() {
		appListener = null;
	}

	private void adCompleted() {
		final YuMeAppInterface listener = appListener;
		appListener = null;
		if (listener != null) {
			uiHandler.post(new Runnable() {
				public void run() {
					listener.YuMeApp_AdCompleted();
				}
			});
		}
	}
}
