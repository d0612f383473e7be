/*
 * Drains pendingRemovals on the UI thread, hiding each id on the current asset's overlay manager.
 * Unlike DisplayOverlaysTask, it ignores the stopping flag.
 */
package com.calrefen.android.player;

/**
 * Task implement to handle removing pending overlays
 */
final class RemoveOverlaysTask implements Runnable {

    private OverlayActivity activity;

    RemoveOverlaysTask(OverlayActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        try {
            for (int index = 0; index < activity.pendingRemovals.size(); index++) {
                int overlayId = activity.pendingRemovals.get(index);
                BaseAssetPlayer bap = YuMePlayerInterfaceImpl.adPlayer.getCurrentAsset();
                if (bap != null && bap.overlayManager != null) {
                    bap.overlayManager.hideOverlayById(overlayId);
                }

                // The id is dropped even when no overlay manager could hide it.
                activity.pendingRemovals.remove(index);
                // the next entry moved into this slot
                index--;
            }
        } catch (Exception ex) {
            // An exception ends the drain and leaves the failing id and those after it queued.
            activity.log.error("Exception removing Overlay.");
            ex.printStackTrace();
        }
    }
}
