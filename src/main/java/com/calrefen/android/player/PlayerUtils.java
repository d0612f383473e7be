package com.calrefen.android.player;

import android.content.Context;

final class PlayerUtils {

	/** The activity the ad plays in. */
	static Context getCurrentActivity() {
		// Same as AdPlayer.getContext(): null until the first AdPlayer is built.
		return AdPlayer.getActivityContext();
	}
}
