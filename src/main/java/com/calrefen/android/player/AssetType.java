package com.calrefen.android.player;

/**
 * The kind of base asset the ad plays.
 */
enum AssetType {
	/**
	 * An image asset plays as IMAGE; every other asset type plays as VIDEO.
	 */
	IMAGE, VIDEO
}
