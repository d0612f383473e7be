/*
 * A holder is filled from either an image info or a timer info. Each one is copied through place
 * into a fresh OverlayData, which replaces any data set earlier. The other members are state that
 * other classes set and read as the overlay is loaded and shown: its views, the loaded and shown
 * flags, the measured size, and the show and hide request flags.
 */
package com.calrefen.android.player;

import android.widget.ImageView;

import com.calrefen.android.sdk.YuMeImageInfo;
import com.calrefen.android.sdk.YuMeImageRegion;
import com.calrefen.android.sdk.YuMeTimerInfo;

/**
 * One overlay of the ad: its data, its views and where its image and display stand.
 */
final class OverlayHolder {
	/** side of a control bar slot, in pixels */
	static final int SLOT_SIZE = 40;

	boolean showRequested;
	boolean hideRequested;
	boolean isLocal;
	byte[] imageData;
	private OverlayData data;
	private ImageView imageView;
	private ImageView extraImageView;
	private boolean loaded;
	private boolean shown;
	private int width;
	private int height;

	void setImageInfo(YuMeImageInfo image, OverlayKind kind) {
		data = place(kind, image.eRegion, image.positionInRegion, image.xPercent, image.yPercent, image.widthPercent,
				image.heightPercent, image.zIndex);
		data.id = image.imageID;
		data.url = image.imageURL;
		data.clickable = image.bIsClickable;
		data.visibleAtStart = image.bIsVisibleAtStart;
		data.mimeType = mimeType(image.imageURL);
	}

	void setTimerInfo(YuMeTimerInfo timer, OverlayKind kind) {
		data = place(kind, timer.eRegion, timer.positionInRegion, timer.xPercent, timer.yPercent, timer.widthPercent,
				timer.heightPercent, timer.zIndex);
		data.id = timer.timerID;
		data.url = timer.backgroundImgURL;
		// A timer's image is its background picture, and clickable keeps its default of false for
		// timers.
		data.isTimer = true;
		data.visibleAtStart = timer.bIsVisibleAtStart;
		data.mimeType = mimeType(timer.backgroundImgURL);
	}

	private static OverlayData place(OverlayKind kind, YuMeImageRegion region, int position, int x, int y, int w, int h, int z) {
		OverlayData d = new OverlayData();
		d.overlayKind = kind;
		// Maps the SDK region to Corner by constant name. A region whose name has no matching
		// Corner constant throws IllegalArgumentException.
		d.region = Corner.valueOf(region.name());
		d.positionInRegion = position;
		d.leftPercent = x;
		d.topPercent = y;
		d.widthPercent = w;
		d.heightPercent = h;
		// Negative stacking values are clamped, so a zIndex of -3 becomes view index 0.
		d.viewIndex = Math.max(z, 0);
		// The bar slot is always a SLOT_SIZE square, whatever the percentages say.
		d.barWidth = SLOT_SIZE;
		d.barHeight = SLOT_SIZE;
		return d;
	}

	private static String mimeType(String url) {
		if (url == null) {
			return "image/png";
		}
		String lower = url.toLowerCase();
		// For example, ".../Logo.JPEG" lowercases to end in ".jpeg" and gives image/jpeg. Any
		// other ending, or none, falls back to image/png.
		return lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png";
	}

	OverlayData getData() {
		return data;
	}

	ImageView getImageView() {
		return imageView;
	}

	void setImageView(ImageView view) {
		imageView = view;
	}

	ImageView getExtraImageView() {
		return extraImageView;
	}

	void setExtraImageView(ImageView view) {
		extraImageView = view;
	}

	boolean isLoaded() {
		return loaded;
	}

	void setLoaded(boolean value) {
		loaded = value;
	}

	boolean isShown() {
		return shown;
	}

	void setShown(boolean value) {
		shown = value;
	}

	int getWidth() {
		return width;
	}

	void setWidth(int value) {
		width = value;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int value) {
		height = value;
	}
}
