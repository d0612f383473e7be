/*
 * Resets a base asset's overlays on the UI thread, then clears the stopping flag that
 * resetOverlays set before posting this task.
 */
package com.calrefen.android.player;

/**
 * Task to reset the overlays of a base asset
 */
final class AssetEndedTask implements Runnable {

    private OverlayActivity activity;
    private BaseAssetPlayer asset;

    AssetEndedTask(OverlayActivity parent, BaseAssetPlayer player) {
        this.activity = parent;
        this.asset = player;
    }

    @Override
    public final void run() {
        if (asset != null && asset.overlayManager != null) {
            asset.overlayManager.reset();
        }

        // Cleared even without an overlay manager, letting later DisplayOverlaysTask runs drain
        // the queue again.
        activity.stopping = false;
    }
}
