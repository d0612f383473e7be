package com.calrefen.android.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF with the platform's decoder and draws its frame at a given time.
 */
final class GifDecoder {
	private Movie movie;

	void read(InputStream stream) throws IOException {
		movie = Movie.decodeStream(stream);
		// A null result or a zero size is rejected, since frameAt could not create a bitmap for
		// it.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			throw new IOException("Not a GIF image.");
		}
	}

	/** Length of one loop of the animation in milliseconds. */
	int getDuration() {
		// A still GIF reports 0; one second is used instead so the modulo in frameAt never divides
		// by zero.
		return movie.duration() > 0 ? movie.duration() : 1000;
	}

	Bitmap frameAt(int timeMs) {
		Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
		// For example, time 2,300 with a 1,000 ms loop draws the frame at 300 ms.
		movie.setTime(timeMs % getDuration());
		movie.draw(new Canvas(frame), 0, 0);
		return frame;
	}
}
