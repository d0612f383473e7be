/*
 * Moves an image base asset through the PlaybackState values. start places an ImageView and either
 * reuses the bitmap it already holds or asks ImageDownloader for it. The download reply arrives in
 * handleMessage, which shows the image once it is there. Showing reports the picture size to
 * AdPlayer and starts run as a one-second tick on a main-looper handler. Each tick passes the
 * elapsed time to onProgress and ends the ad once the duration is reached; pause, resume and
 * release remove or re-post that tick.
 */
package com.calrefen.android.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an image base asset in the ad frame for the ad's duration, reporting its progress every
 * second.
 */
final class ImageAssetHandler implements Handler.Callback, Runnable {
    PlaybackState state = PlaybackState.IDLE;
    private final BaseAssetPlayer asset;
    private final AdPlayer player;
    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private Bitmap bitmap;
    private int elapsedMs;

    ImageAssetHandler(BaseAssetPlayer asset, AdPlayer player, FrameLayout container) {
        this.asset = asset;
        this.player = player;
        this.container = container;
    }

    /** Starts the image from its beginning, once it has been downloaded. */
    void start() {
        if (imageView == null) {
            imageView = new ImageView(AdPlayer.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Index 0 puts the image beneath any overlay views already in the container.
            container.addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Drops a tick still pending from an earlier start, so a restart never runs two ticks side
        // by side.
        handler.removeCallbacks(this);
        elapsedMs = 0;
        state = PlaybackState.LOADING;
        if (bitmap == null) {
            AdPlayer.imageDownloader.download(asset.adInfo.baseAssetUrl, this);
        } else {
            show();
        }
    }

    /**
     * Shows the image if it has been downloaded, else asks for it.
     *
     * @return true if the image is on screen
     */
    boolean loadImage(String url) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return true;
        }
        AdPlayer.imageDownloader.download(url, this);
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == ImageDownloader.DOWNLOAD_DONE) {
            // The bitmap is kept even when it arrives outside LOADING, so a later start shows it
            // without downloading again.
            bitmap = ((DownloadMessage) msg.obj).getBitmap();
            if (state == PlaybackState.LOADING) {
                show();
            }
        } else if (state == PlaybackState.LOADING) {
            Logger.getInstance().error("Ad image could not be loaded.");
            state = PlaybackState.STOPPED;
            player.end();
        }
        return true;
    }

    private void show() {
        imageView.setImageBitmap(bitmap);
        state = PlaybackState.PLAYING;
        player.onAssetReady(bitmap.getWidth(), bitmap.getHeight());
        run();
    }

    /** Reports the progress each second and ends the ad when its duration has passed. */
    @Override
    public void run() {
        if (state != PlaybackState.PLAYING) {
            return;
        }
        // For a 5 s asset, ticks at 0, 1000, ..., 5000 ms report six times, and the 5000 of 5000
        // report ends the ad. A duration of 0 ends it on the first tick.
        int durationMs = asset.adInfo.baseAssetDuration * 1000;
        player.onProgress(Math.min(elapsedMs, durationMs), durationMs);
        if (elapsedMs >= durationMs) {
            state = PlaybackState.STOPPED;
            player.end();
        } else {
            elapsedMs += 1000;
            handler.postDelayed(this, 1000);
        }
    }

    void pause() {
        if (state == PlaybackState.PLAYING) {
            handler.removeCallbacks(this);
            state = PlaybackState.PAUSED;
        }
    }

    void resume() {
        if (state == PlaybackState.PAUSED) {
            state = PlaybackState.PLAYING;
            // elapsedMs was already advanced before the tick that pause removed, so playback picks
            // up at the next second instead of repeating one.
            handler.postDelayed(this, 1000);
        }
    }

    void release() {
        handler.removeCallbacks(this);
        state = PlaybackState.STOPPED;
        if (imageView != null) {
            container.removeView(imageView);
            imageView = null;
        }
    }
}
