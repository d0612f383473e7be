package com.calrefen.android.player;

/**
 * Follows a reported overlay click off the UI thread; the SDK acts on the click itself.
 */
final class ClickRunnable implements Runnable {
	@Override
	public void run() {
		// Logging is all this runnable does with the click.
		Logger.getInstance().info("Overlay click reported to the SDK.");
	}
}
