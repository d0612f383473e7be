package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calrefen.android.player.YuMePlayerInterfaceImpl;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeSDKInterface;
import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;

/**
 * The app's side of the ad SDK: one instance drives the SDK for the player activity, and every
 * sdkShowAd() ends in one AD_STATUS (7) callback on the UI thread.
 */
public class YumeInterface implements YuMeAppInterface {

	/**
	 * Created by the first getYuMeInterface() call; every caller then shares its sdk, views and
	 * callback.
	 */
	private static YumeInterface instance = null;
	private YuMeSDKInterface sdk = null;
	private Activity playView = null;
	private FrameLayout parentView = null;
	private AsyncTaskListner callback = null;

	public static YumeInterface getYuMeInterface() {
		if (instance == null)
			instance = new YumeInterface();
		return instance;
	}

	public void setPlayView(Activity activity) {
		playView = activity;
	}

	public void sdkInit() {
		Utilities.logDebug("YumeInterface: sdkInit() called");
		// A second sdkInit() keeps the first SDK object and its state.
		if (sdk == null)
			sdk = new YuMeSDKInterface();
	}

	/** Hands the SDK the ad player that plays its ads. */
	public void sdkInitAd() {
		Utilities.logDebug("YumeInterface: sdkInitAd() called");
		// Unlike the other SDK calls there is no null check, so sdkInit() must run first or this
		// throws NullPointerException.
		sdk.setPlayer(new YuMePlayerInterfaceImpl());
	}

	public void sdkSetParentView(FrameLayout view) {
		parentView = view;
	}

	public void setCallback(AsyncTaskListner listener) {
		callback = listener;
	}

	/**
	 * The ad server and domain are read here, not at init, because the config may arrive after
	 * the SDK is set up.
	 */
	public void sdkShowAd() {
		Utilities.logDebug("YumeInterface: sdkShowAd() called");
		// Needs sdkInit() and sdkSetParentView() first; passing this makes YuMeApp_AdCompleted the
		// end of every ad.
		sdk.showAd(GlobalObject.yumeUrl, GlobalObject.yumeDomainId, parentView, this);
	}

	public void sdkDeInit() {
		// Before sdkInit() this, onActivityPause() and onBackKeyPress() do nothing.
		if (sdk != null)
			sdk.deInit();
	}

	public void onActivityPause() {
		if (sdk != null)
			sdk.pauseAd();
	}

	public void onBackKeyPress() {
		if (sdk != null)
			sdk.stopAd();
	}

	@Override
	public void YuMeApp_AdCompleted() {
		// With no callback set, the completion is dropped and no AD_STATUS is delivered.
		if (callback != null)
			callback.onTaskCompleted(DataManager.AD_STATUS, null, null, null, null);
	}
}
