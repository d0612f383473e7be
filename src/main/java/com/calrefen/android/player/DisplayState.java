package com.calrefen.android.player;

/**
 * How the ad's layers are stacked: with zoneLayoutBehind set, zone overlays stay behind the other
 * views of the ad frame.
 */
final class DisplayState {
	/**
	 * Shared by every ad through AdPlayer.displayState; false until set.
	 */
	boolean zoneLayoutBehind = false;
}
