/*
 * play adds a VideoView at index 0 and registers this object as its prepared, completion and error
 * listener before setting the path. onPrepared starts the video, reports its size to AdPlayer, and
 * begins run as a one-second progress tick on a main-looper handler. The tick only reschedules
 * while the state is PLAYING. Completion and error both remove the pending tick and end the ad,
 * and completion first reports full progress. pause and resume stop and restart both the video and
 * the tick.
 */
package com.calrefen.android.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video base asset in a VideoView in the ad frame and reports its progress every second.
 */
final class VideoAssetHandler implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, Runnable {
    VideoPlaybackState state = VideoPlaybackState.IDLE;
    private final BaseAssetPlayer asset;
    private final AdPlayer player;
    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;

    VideoAssetHandler(BaseAssetPlayer asset, AdPlayer player, FrameLayout container) {
        this.asset = asset;
        this.player = player;
        this.container = container;
    }

    void play() {
        videoView = new VideoView(AdPlayer.getContext());
        container.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // The state stays PREPARING until onPrepared, and pause and resume do nothing while it
        // does.
        state = VideoPlaybackState.PREPARING;
        videoView.setVideoPath(asset.adInfo.baseAssetUrl);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = VideoPlaybackState.PLAYING;
        videoView.start();
        player.onAssetReady(mp.getVideoWidth(), mp.getVideoHeight());
        run();
    }

    /** Reports the progress, then again a second later while playing. */
    @Override
    public void run() {
        if (state == VideoPlaybackState.PLAYING) {
            player.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            // The next tick is posted only after the state check passes, so once pause, completion
            // or error changes the state, the chain stops.
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(this);
        state = VideoPlaybackState.STOPPED;
        // Reporting the duration as the position makes AdPlayer fire every remaining percentage
        // and second. For a 30 s video last reported at 29 s, this still reaches 100% and second
        // 30.
        player.onProgress(videoView.getDuration(), videoView.getDuration());
        player.end();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().error("Ad video failed: " + what + "/" + extra);
        handler.removeCallbacks(this);
        state = VideoPlaybackState.STOPPED;
        player.end();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and end runs only once for this failure.
        return true;
    }

    void pause() {
        if (state == VideoPlaybackState.PLAYING) {
            handler.removeCallbacks(this);
            videoView.pause();
            state = VideoPlaybackState.PAUSED;
        }
    }

    void resume() {
        if (state == VideoPlaybackState.PAUSED) {
            videoView.start();
            state = VideoPlaybackState.PLAYING;
            // Reports the position at once and restarts the one-second tick.
            run();
        }
    }

    void release() {
        handler.removeCallbacks(this);
        state = VideoPlaybackState.STOPPED;
        if (videoView != null) {
            videoView.stopPlayback();
            container.removeView(videoView);
            videoView = null;
        }
    }
}
