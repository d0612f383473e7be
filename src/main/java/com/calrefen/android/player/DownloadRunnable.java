/*
 * Thread body that hands the listener's URL to its owner's importFromUrl.
 */
package com.calrefen.android.player;

final class DownloadRunnable implements Runnable {

	private DownloadClickListener listener;

	DownloadRunnable(DownloadClickListener l) {
		this.listener = l;
	}

	@Override
	public final void run() {
		listener.owner.importFromUrl(listener.url);
	}
} // end class DownloadRunnable
