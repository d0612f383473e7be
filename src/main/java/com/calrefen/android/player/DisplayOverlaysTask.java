/*
 * Drains pendingOverlays on the UI thread, showing each id on the current asset's overlay manager.
 * queueOverlay posts one task per id, so a run may find the queue already empty.
 */
package com.calrefen.android.player;

/**
 * Task implement to handle displaying pending overlays
 */
final class DisplayOverlaysTask implements Runnable {

    private OverlayActivity activity;

    DisplayOverlaysTask(OverlayActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        try {
            for (int index = 0; index < activity.pendingOverlays.size(); index++) {
                // During a reset, the remaining ids stay queued for a later run.
                if (activity.stopping) {
                    break;
                }

                int overlayId = activity.pendingOverlays.get(index);
                BaseAssetPlayer bap = YuMePlayerInterfaceImpl.adPlayer.getCurrentAsset();
                if (bap != null && bap.overlayManager != null) {
                    bap.overlayManager.showOverlayById(overlayId);
                }

                // The id is dropped even when no overlay manager could show it.
                activity.pendingOverlays.remove(index);
                // the next entry moved into this slot
                index--;
            }
        } catch (Exception ex) {
            activity.log.error("Exception displaying Overlay.");
            ex.printStackTrace();
        }
    }
}
