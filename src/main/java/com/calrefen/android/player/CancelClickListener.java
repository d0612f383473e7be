package com.calrefen.android.player;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and clears the overlay logging flag.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface alertDialog, int which) {
		alertDialog.cancel();
		OverlayManager.logEnabled = false;
	}
} // end class CancelClickListener
