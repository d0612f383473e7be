package com.calrefen.android.player;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeControlBarInfo;

/**
 * The bar along the bottom of the ad frame that holds the control bar overlays in its slots.
 */
final class ControlBar {
	private final YuMeControlBarInfo info;
	RelativeLayout barLayout;
	FrameLayout container;
	int barHeight;
	int spacing = 8;
	/**
	 * Whether barLayout is in the container, so that it is added and removed only once. The bar
	 * counts as hidden until attach().
	 */
	boolean attached = false;
	boolean hidden = true;

	ControlBar(YuMeControlBarInfo info) {
		this.info = info;
	}

	boolean initialize() {
		// Needs an ad to have been started. A null container builds nothing and gives false.
		container = YuMePlayerInterfaceImpl.adPlayer.container;
		if (container == null) {
			return false;
		}
		// Default height: 40 + 2 * 8 = 56 px, one slot with spacing above and below.
		barHeight = info.height > 0 ? info.height : OverlayHolder.SLOT_SIZE + 2 * spacing;
		barLayout = new RelativeLayout(AdPlayer.getContext());
		// Alpha 160 of 255: semi-transparent black.
		barLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
		// Needs barHeight and barLayout to be set first.
		updateLayout();
		return true;
	}

	/** Sizes the bar to the width of the player, at its bottom. */
	void updateLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(YuMePlayerInterfaceImpl.adPlayer.getPlayerWidth(), barHeight,
				Gravity.BOTTOM);
		barLayout.setLayoutParams(lp);
	}

	void attach() {
		if (!attached) {
			container.addView(barLayout);
			attached = true;
		}
		setVisible(true);
	}

	void setVisible(boolean visible) {
		// GONE gives up the bar's space. Its overlays go INVISIBLE instead and keep their places.
		barLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		hidden = !visible;
	}

	void setOverlaysVisible(boolean visible) {
		for (int i = 0; i < barLayout.getChildCount(); i++) {
			barLayout.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	void addOverlay(OverlayHolder holder) {
		ImageView view = holder.getImageView();
		// A view that already has a parent is skipped, since addView would throw for it.
		if (view != null && view.getParent() == null) {
			// beneath the timer's text layout, which may already be in the bar
			barLayout.addView(view, 0);
		}
	}

	void removeOverlay(OverlayHolder holder) {
		barLayout.removeView(holder.getImageView());
	}

	void addTimerLayout(RelativeLayout layout) {
		barLayout.addView(layout);
	}

	void release() {
		if (attached) {
			container.removeView(barLayout);
			attached = false;
		}
		// Children are removed even if the bar was never attached, so their views can be added to
		// another parent.
		barLayout.removeAllViews();
	}
}
