package com.calrefen.android.player;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity used to run overlay and layout tasks on the UI thread.
 */
final class OverlayActivity extends Activity {

    /**
     * Queue of overlay ids, filled under this activity's lock and drained on the UI thread by
     * DisplayOverlaysTask. Synchronized, as ids may be added while the UI thread drains it.
     */
    volatile List<Integer> pendingOverlays;
    /**
     * Queue of overlay ids to hide, drained on the UI thread by RemoveOverlaysTask.
     */
    volatile List<Integer> pendingRemovals = Collections.synchronizedList(new ArrayList<Integer>());
    Logger log = Logger.getInstance();
    /**
     * Set while an asset's overlays are being reset; pending overlay display pauses until
     * AssetEndedTask clears it.
     */
    boolean stopping = false;

    public OverlayActivity() {}

    /**
     * Runs the overlay refresh task on the UI thread, as the caller may be on
     * a thread which does not have access to the view hierarchy.
     */
    public final void refreshOverlays() {
        runOnUiThread(new RefreshOverlaysTask(this));
    }

    /**
     * Queues an overlay for display. This occurs in the context of the activity
     * as it may originate from a separate thread which does not have access to
     * the view hierarchy.
     *
     * @param overlayId - overlay identifier
     */
    final synchronized void queueOverlay(int overlayId) {
        try {
            if (pendingOverlays == null) {
                pendingOverlays = Collections.synchronizedList(new ArrayList<Integer>());
            }
            pendingOverlays.add(overlayId);
            // Posts one task per queued id, but a single task may drain the whole queue; later
            // tasks then find it empty.
            runOnUiThread(new DisplayOverlaysTask(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the dummy layout from the given container on the UI thread.
     *
     * @param source - container holding the dummy layout
     */
    public final synchronized void removeDummyLayout(FrameLayout source) {
        runOnUiThread(new ClearDummyLayoutTask(this, source));
    }

    /**
     * Adds the dummy layout on the UI thread.
     */
    public final synchronized void addDummyLayout(FrameLayout source, RelativeLayout layout) {
        runOnUiThread(new AddDummyLayoutTask(this, layout, source));
    }

    /**
     * Resets the overlays of the given base asset on the UI thread.
     */
    final void resetOverlays(BaseAssetPlayer player) {
        try {
            // Set before posting so that display tasks already queued stop before the reset runs.
            stopping = true;
            runOnUiThread(new AssetEndedTask(this, player));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a message in the context of the activity.
     *
     * @param message - message to display
     */
    public final synchronized void showMessage(String message) {
        runOnUiThread(new ShowMessageTask(message));
    }
}
