package com.calrefen.android.player;

/**
 * What OverlayManager needs to place one overlay, taken from the ad's image or timer info.
 * Percentages are of the zone, and a control bar overlay takes a square slot of barWidth.
 */
final class OverlayData {
	int id;
	String url;
	String mimeType;
	boolean clickable;
	boolean isTimer;
	/**
	 * Percent values are kept as given, without range checks.
	 */
	boolean visibleAtStart;
	boolean hasExtraOverlay;
	OverlayKind overlayKind;
	int leftPercent;
	int topPercent;
	int widthPercent;
	int heightPercent;
	/**
	 * Both sides are set to SLOT_SIZE by OverlayHolder.
	 */
	int barWidth;
	int barHeight;
	Corner region;
	int positionInRegion;
	/** the overlay's place in the zone layout's stacking order */
	int viewIndex;
}
