/*
 * Removes the shared dummy layout from a container on the UI thread and clears its static
 * reference, as posted through removeDummyLayout when BaseAssetPlayer.play runs.
 */
package com.calrefen.android.player;

import android.widget.FrameLayout;

/**
 * Task to remove the dummy layout from its container.
 */
final class ClearDummyLayoutTask implements Runnable {

    private OverlayActivity activity;
    private FrameLayout layout;

    ClearDummyLayoutTask(OverlayActivity parent, FrameLayout source) {
        this.activity = parent;
        this.layout = source;
    }

    @Override
    public final void run() {
        try {
            // Once the reference is null, a second posted task does nothing.
            if (AdPlayer.dummyLayout != null) {
                if (layout != null) {
                    layout.removeView(AdPlayer.dummyLayout);
                }

                // Cleared even when no container was given, so later play calls no longer post
                // this task.
                AdPlayer.dummyLayout = null;
                activity.log.info("Dummy ImageAd Layout Cleared.");
            }
        } catch (Exception ex) {
            activity.log.error("Exception clearing Dummy ImageAd Layout.");
            ex.printStackTrace();
        }
    }
}
