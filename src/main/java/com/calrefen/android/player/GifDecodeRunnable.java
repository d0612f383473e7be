package com.calrefen.android.player;

import android.graphics.Bitmap;

/**
 * Shows a GIF view's frames one after the other, every 100 ms, until the view is stopped.
 */
final class GifDecodeRunnable implements Runnable {
	private static final int FRAME_MS = 100;
	private final GifImageView view;

	GifDecodeRunnable(GifImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		int time = 0;
		while (view.running) {
			// Time only grows; the decoder wraps it into one loop of the animation.
			final Bitmap frame = view.decoder.frameAt(time);
			// Decoded on this thread, shown on the UI thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(frame);
				}
			});
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				// The interrupt from stop() ends the loop during its sleep.
				break;
			}
			time += FRAME_MS;
		}
	}
}
