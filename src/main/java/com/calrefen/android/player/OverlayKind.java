package com.calrefen.android.player;

/**
 * Where an overlay is placed: in the zone over the asset, or in the control bar.
 */
enum OverlayKind {
	/**
	 * Kept in OverlayData.overlayKind by OverlayHolder.
	 */
	ZONE_OVERLAY, CONTROLBAR_OVERLAY
}
