package com.calrefen.android.player;

/**
 * The kind of device the ad plays on.
 */
enum DeviceType {
	/**
	 * Television wins over screen size; large screens and bigger are tablets.
	 */
	TELEVISION, TABLET, PHONE
}
