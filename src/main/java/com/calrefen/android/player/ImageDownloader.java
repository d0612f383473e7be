/*
 * The callback form of download runs the fetch on TaskQueue. It reads the whole body of a 200
 * response into a byte array and decodes it with BitmapFactory. Any exception is logged and turned
 * into a failure result. The DownloadMessage is posted to a main-looper handler, so every receiver
 * runs on the UI thread. The OverlayManager overload wraps the manager in such a callback.
 */
package com.calrefen.android.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images on the TaskQueue and hands each result to its receiver on the UI thread, as a
 * message whose what is 2 for a decoded image and 1 for a failure.
 */
final class ImageDownloader {
	static final int DOWNLOAD_FAILED = 1;
	static final int DOWNLOAD_DONE = 2;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/** Downloads an overlay image for the overlay manager. */
	void download(String url, final OverlayManager manager) {
		download(url, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				manager.handleMessage(msg);
				return true;
			}
		});
	}

	void download(final String url, final Handler.Callback receiver) {
		TaskQueue.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Message msg = Message.obtain();
				Bitmap bitmap = null;
				byte[] data = null;
				// Stays -1 when the connection throws before any response code is read.
				int code = -1;
				try {
					HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
					code = http.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = http.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
						data = out.toByteArray();
						// Bytes that are not an image decode to null, so the message is a failure
						// even with a 200 code and data attached.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
					Logger.getInstance().error("Image download failed: " + e.getMessage());
				}
				msg.what = bitmap != null ? DOWNLOAD_DONE : DOWNLOAD_FAILED;
				msg.obj = new DownloadMessage(url, bitmap, data, code);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						receiver.handleMessage(msg);
					}
				});
				// Here, this is the queued Runnable. It is reported finished after the result is
				// posted, whether or not the download worked.
				TaskQueue.getInstance().onFinished(this);
			}
		});
	}
}
