package com.calrefen.android.player;

/**
 * The corner of the control bar an overlay's slot counts from.
 */
enum Corner {
	/**
	 * The names must match the SDK's region names exactly, since OverlayHolder maps them with
	 * valueOf.
	 */
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
