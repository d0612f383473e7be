/*
 * Reads the current asset through the static adPlayer each time it runs, so it acts on whichever
 * ad is playing then. It skips the refresh when there is no asset or no overlay manager. Any
 * exception, including one from a null adPlayer, is logged instead of thrown.
 */
package com.calrefen.android.player;

/**
 * Lays out the current asset's overlays again on the UI thread.
 */
final class RefreshOverlaysTask implements Runnable {

    private OverlayActivity activity;

    RefreshOverlaysTask(OverlayActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        try {
            BaseAssetPlayer bap = YuMePlayerInterfaceImpl.adPlayer.getCurrentAsset();
            if (bap != null && bap.overlayManager != null) {
                bap.overlayManager.refreshOverlays(false);
            }
        } catch (Exception ex) {
            activity.log.error("Exception refreshing Overlays.");
            ex.printStackTrace();
        }
    }
}
