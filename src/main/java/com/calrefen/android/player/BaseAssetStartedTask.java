/*
 * Posted by BaseAssetPlayer when playback progress reaches 0 percent, it tells the current asset's
 * overlay manager on the UI thread that playback has started.
 */
package com.calrefen.android.player;

/**
 * Task implementation to handle Base Asset Started events
 */
final class BaseAssetStartedTask implements Runnable {

    private OverlayActivity activity;

    BaseAssetStartedTask(OverlayActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        try {
            // The asset is looked up when the task runs, not when it was posted.
            BaseAssetPlayer bap = YuMePlayerInterfaceImpl.adPlayer.getCurrentAsset();
            if (bap != null && bap.overlayManager != null) {
                bap.overlayManager.onStart();
            }
        } catch (Exception ex) {
            // Any exception is logged here rather than leaving run.
            activity.log.error("Exception handling Base Asset Started Event.");
            ex.printStackTrace();
        }
    }
}
