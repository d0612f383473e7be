package com.calrefen.android.player;

import android.content.Context;
import android.widget.ImageView;

/**
 * An overlay view that animates a GIF: its decode thread shows the frames while running is set.
 */
final class GifImageView extends ImageView {
	volatile Thread animationThread;
	GifDecoder decoder;
	/**
	 * Volatile so that the decode thread sees stop()'s write.
	 */
	volatile boolean running;

	GifImageView(Context context) {
		super(context);
	}

	void stop() {
		running = false;
		Thread thread = animationThread;
		if (thread != null) {
			// Wakes the thread from its sleep so it ends without waiting out the frame.
			thread.interrupt();
		}
		animationThread = null;
	}
}
