package com.calrefen.android.player;

/**
 * Defines various configuration options for ad playback
 */
final class PlaybackConfig {
    /**
     * Left at its default of 0.
     */
    public int delay;
    public boolean autoPlay;
    public boolean visible;

    PlaybackConfig() {
        this.autoPlay = true;
        this.visible = true;
    }
}
