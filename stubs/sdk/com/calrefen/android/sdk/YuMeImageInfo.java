/*
 * Stand-in for the ad SDK (outside code that can't be had here): one image overlay of an ad. Percentages are of the zone; -1 marks a field unset.
 */
package com.calrefen.android.sdk;

public class YuMeImageInfo {
	public int imageID;
	public String imageURL;
	public YuMeOverlayType eType = YuMeOverlayType.NONE;
	public YuMeImageRegion eRegion = YuMeImageRegion.BOTTOM_LEFT;
	public int positionInRegion = -1;
	public int xPercent = -1;
	public int yPercent = -1;
	public int widthPercent = -1;
	public int heightPercent = -1;
	public int zIndex = -1;
	public boolean bIsVisibleAtStart;
	public boolean bIsClickable;
}
