package com.calrefen.android.player;

/**
 * The state of an image base asset.
 */
enum PlaybackState {
	/**
	 * IDLE until start(); STOPPED after the duration, a failed load or release.
	 */
	IDLE, LOADING, PLAYING, PAUSED, STOPPED
}
