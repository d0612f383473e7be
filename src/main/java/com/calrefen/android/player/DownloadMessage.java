package com.calrefen.android.player;

import android.graphics.Bitmap;

/**
 * The result of one image download: the bitmap (null when it failed), the raw bytes and the HTTP
 * response code (-1 when no answer came).
 */
final class DownloadMessage {
	private final String url;
	private final Bitmap bitmap;
	/**
	 * Null unless the server answered 200. The bitmap can still be null with data set, when the
	 * bytes did not decode.
	 */
	private final byte[] data;
	private final int responseCode;

	DownloadMessage(String url, Bitmap bitmap, byte[] data, int responseCode) {
		this.url = url;
		this.bitmap = bitmap;
		this.data = data;
		this.responseCode = responseCode;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	String getUrl() {
		return url;
	}

	byte[] getData() {
		return data;
	}

	int getResponseCode() {
		return responseCode;
	}
}
