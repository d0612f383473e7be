/*
 * Dialog button handler that closes the dialog and runs owner.importFromUrl(url) on a new thread,
 * so the network download stays off the UI thread.
 */
package com.calrefen.android.player;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	final CalendarSyncActivity owner;
	final String url;

	DownloadClickListener(CalendarSyncActivity owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface alertDialog, int which) {
		alertDialog.cancel();
		new Thread(new DownloadRunnable(this)).start();
		OverlayManager.calendarDialogShown = false;
	}
} // end class DownloadClickListener
