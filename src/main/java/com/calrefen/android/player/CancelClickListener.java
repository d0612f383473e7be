package com.calrefen.android.player;

import android.content.DialogInterface;

/**
 * Dismisses the calendar dialog and clears the flag that it is shown.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface alertDialog, int which) {
		alertDialog.cancel();
		OverlayManager.calendarDialogShown = false;
	}
} // end class CancelClickListener
