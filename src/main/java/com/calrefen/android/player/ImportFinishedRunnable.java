package com.calrefen.android.player;

/**
 * Tells the viewer, on the UI thread, that the calendar import is done.
 */
final class ImportFinishedRunnable implements Runnable {
	@Override
	public final void run() {
		// Calls run() directly, so the toast shows on the thread running this task.
		new ShowMessageTask("Event(s) added to Calendar.").run();
	}
}
