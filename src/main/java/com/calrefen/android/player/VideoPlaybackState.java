package com.calrefen.android.player;

/**
 * The state of a video base asset.
 */
enum VideoPlaybackState {
	/**
	 * IDLE until play(), PREPARING until the player is ready.
	 */
	IDLE, PREPARING, PLAYING, PAUSED, STOPPED
}
