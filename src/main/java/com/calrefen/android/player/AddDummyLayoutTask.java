/*
 * Does all its work in run, which adds the layout to the container and records it in
 * AdPlayer.dummyLayout only after addView returns. If the add throws, the previous dummyLayout
 * stays in place and the error is logged rather than passed on.
 */
package com.calrefen.android.player;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Adds the dummy layout to its container on the UI thread and remembers it in AdPlayer.
 */
final class AddDummyLayoutTask implements Runnable {

    private OverlayActivity activity;
    private RelativeLayout layout;
    private FrameLayout container;

    AddDummyLayoutTask(OverlayActivity parent, RelativeLayout layout, FrameLayout container) {
        this.activity = parent;
        this.layout = layout;
        this.container = container;
    }

    @Override
    public final void run() {
        try {
            container.addView(layout);
            // Set after the add, so dummyLayout names only a layout that is actually in a
            // container.
            AdPlayer.dummyLayout = layout;
            activity.log.info("Dummy ImageAd Layout Added.");
        } catch (Exception ex) {
            activity.log.error("Exception adding Dummy ImageAd Layout.");
            ex.printStackTrace();
        }
    }
}
