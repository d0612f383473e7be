/*
 * Stand-in for the ad SDK (outside code that can't be had here): one countdown timer overlay of an ad; -1 marks a field unset.
 */
package com.calrefen.android.sdk;

public class YuMeTimerInfo {
	public int timerID;
	public String backgroundImgURL;
	public YuMeOverlayType eType = YuMeOverlayType.NONE;
	public YuMeImageRegion eRegion = YuMeImageRegion.BOTTOM_LEFT;
	public int positionInRegion = -1;
	public int xPercent = -1;
	public int yPercent = -1;
	public int widthPercent = -1;
	public int heightPercent = -1;
	public int zIndex = -1;
	/** seconds */
	public int duration;
	public boolean bIsVisibleAtStart;
}
