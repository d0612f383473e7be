package com.calrefen.android.player;

import android.widget.Toast;

/**
 * Shows a message to the viewer on the UI thread.
 */
final class ShowMessageTask implements Runnable {

    private String message;

    ShowMessageTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        // Must run on the UI thread. The context is the latest ad's activity.
        Toast.makeText(AdPlayer.getActivityContext(), message, Toast.LENGTH_LONG).show();
    }
}
