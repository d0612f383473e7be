package com.calrefen.android.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a touch on a clickable overlay once the finger is lifted.
 */
final class OverlayTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			OverlayManager.onViewClicked(view);
		}
		// Every event is consumed so that the view gets the whole gesture up to ACTION_UP. A
		// cancelled touch reports nothing.
		return true;
	}
}
