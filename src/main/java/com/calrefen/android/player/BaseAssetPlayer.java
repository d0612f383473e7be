package com.calrefen.android.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdInfo;
import com.calrefen.android.sdk.YuMeAssetType;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeImageInfo;
import com.calrefen.android.sdk.YuMeImageRegion;
import com.calrefen.android.sdk.YuMeOverlayType;
import com.calrefen.android.sdk.YuMeTimelineEvent;
import com.calrefen.android.sdk.YuMeTimelineEventType;
import com.calrefen.android.sdk.YuMeTimerInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Manages the base asset for an ad
 */
final class BaseAssetPlayer {
    /**
     * Keys are playback times (seconds) at which an absolute-time event fired; created lazily on
     * the first match and only ever written here.
     */
    private HashMap<Integer, Integer> firedTimelineEvents = null;
    private FrameLayout container = null;
    ImageAssetHandler imageHandler;
    VideoAssetHandler videoHandler;
    OverlayManager overlayManager;
    public int videoHeight;
    public int videoWidth;
    public int offsetX;
    public int offsetY;
    public double aspectRatio;
    YuMeAdInfo adInfo = null;
    private AdPlayer player = null;
    boolean assetPending = true;
    /**
     * Counts onTimeChanged calls since the last periodic timeline update; reset to 0 each time an
     * update is sent.
     */
    private int timelineCounter = 0;
    boolean started = false;

    /**
     * @param adPlayer - actual ad player
     * @param container - layout container for the base asset
     * @param adInfo - ad information required for configuration of asset
     */
    public BaseAssetPlayer(AdPlayer adPlayer, FrameLayout container, YuMeAdInfo adInfo) {
        Logger.getInstance();
        this.adInfo = adInfo;
        this.player = adPlayer;
        this.container = container;

        // At most one of imageHandler and videoHandler is created; for any other asset type both
        // stay null and play() starts nothing.
        if (this.adInfo.eBaseAssetType == YuMeAssetType.IMAGE) {
            this.imageHandler = new ImageAssetHandler(this, this.player, this.container);
        }
        else if (this.adInfo.eBaseAssetType == YuMeAssetType.VIDEO) {
            this.videoHandler = new VideoAssetHandler(this, this.player, this.container);
        }

        // The overlay manager exists only when the ad defines images or timers, so every use of
        // overlayManager must handle null.
        if (this.adInfo.imagesList != null || this.adInfo.timersList != null) {
            overlayManager = new OverlayManager(this, this.player, this.container);
        }
    }

    /**
     * Process video playback progress as a percentage.
     *
     * @param percent - video playback progress expressed as a percentage
     */
    final void onPlaybackProgress(int percent) {
        // Playback can report progress before adInfo is set, and every later step reads it.
        if (adInfo == null) {
            return;
        }

        // handle playback starting
        if (percent == 0) {
            // Marks the base asset as started.
            started = true;

            // notify overlays that playback has started
            AdPlayer.overlayActivity.runOnUiThread(new BaseAssetStartedTask(AdPlayer.overlayActivity));

            // report the initial timeline position
            if (adInfo.timelineEventInterval > 0) {
                // A failed report is logged and does not stop the percentage search below.
                try {
                    YuMePlayerInterfaceImpl.sdkInterface.YuMeSDKPlayer_TimelineEventOccured(YuMeTimelineEventType.NONE, 0);
                }
                catch(YuMeException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // search for timeline event matching this percentage
        if (adInfo.timelineEventsList != null) {
            int count = adInfo.timelineEventsList.size();

            // Only the first event matching this percentage fires per call; the break ends the
            // search even if later events share the value.
            for (int index = 0; index < count; index++) {
                YuMeTimelineEvent evt = adInfo.timelineEventsList.get(index);
                if (evt != null && evt.eEventType == YuMeTimelineEventType.PLAYBACK_PERCENTAGE) {
                    if (evt.value == percent) {
                        // time to fire notification
                        try {
                            YuMePlayerInterfaceImpl.sdkInterface.YuMeSDKPlayer_TimelineEventOccured(evt.eEventType, evt.eventId);
                        }
                        catch(YuMeException ex) {
                            ex.printStackTrace();
                            // Returns after a failed report, so later events for this percentage
                            // are not tried.
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Positions the base asset given various scaling/bar positioning requirements
     *
     * @param w - source video width
     * @param h - source video height
     * @param wideScreen - scale to the display even if the source is smaller than it
     */
    final void updateLayout(int w, int h, boolean wideScreen) {
        // Layout values are computed and stored only when there are overlays to place; without an
        // overlay manager the fields keep their old values.
        if (overlayManager != null) {
            int optimalWidth = w;
            int optimalHeight = h;
            int offsetX = 0;
            int offsetY = 0;

            int displayWidth = player.getDisplayWidth();
            int displayHeight = player.getDisplayHeight();

            if (w > 0 && h > 0) {
                // The display aspect ratio is compared below with the source ratio to choose the
                // fitting axis.
                double displayAspectRatio = ((double)displayWidth/displayHeight);
                double sourceAspectRatio = ((double)w/h);

                // A source smaller than the display on both axes is centred at native size unless
                // wideScreen forces scaling. Example: 640x360 on 1280x720 gives offsets 320 and
                // 180.
                if (w < displayWidth && h < displayHeight && !wideScreen) {
                    // Maintain original
                    optimalWidth = w;
                    optimalHeight = h;
                    offsetX = (int)(((double)displayWidth-optimalWidth)/2.0);
                    offsetY = (int)(((double)displayHeight-optimalHeight)/2.0);
                }
                else if (sourceAspectRatio > displayAspectRatio) {
                    // Wide-screen
                    double ratio = ((double)displayWidth/w);
                    optimalHeight = (int)(h * ratio);
                    optimalWidth = displayWidth;
                    offsetX = 0;
                    offsetY = (int)(((double)displayHeight-optimalHeight)/2.0);
                }
                else {
                    // Wide-screen (vertical)
                    double ratio = ((double)displayHeight/h);
                    optimalWidth = (int)(w * ratio);
                    optimalHeight = displayHeight;
                    offsetX = (int)(((double)displayWidth-optimalWidth)/2.0);
                    offsetY = 0;
                }
            }
            else {
                // unknown source dimensions: fill the display
                optimalWidth = displayWidth;
                optimalHeight = displayHeight;
            }

            this.videoWidth = optimalWidth;
            this.videoHeight = optimalHeight;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // Scale factor from source to on-screen width, e.g. 1280/1920 = 0.667. When w is 0 the
            // double division yields Infinity and no exception is thrown.
            this.aspectRatio = (double)videoWidth/w;

            // Refresh overlays to place over new window configurations
            overlayManager.refreshOverlays(false);
        }
    }

    /**
     * Reveal the base asset for the current ad
     *
     * @return true if the asset will be displayed, false otherwise
     */
    final boolean showBaseAsset() {
        // An asset that is no longer pending counts as ready; a pending one is shown only if its
        // image loads.
        boolean result = !assetPending;

        // Only image assets are loaded here; a pending video asset returns false.
        if (!result && adInfo.baseAssetUrl != null) {
            if (adInfo.eBaseAssetType == YuMeAssetType.IMAGE) {
                result = imageHandler.loadImage(adInfo.baseAssetUrl);
            }
        }

        if (result) {
            this.applyOrientation();

            // Initialize Overlay options
            if (overlayManager != null) {
                overlayManager.initialize();
            }
        }

        return result;
    }

    /**
     * Starts the base asset and resets its overlays.
     */
    final void play() {
        // An asset has at most one handler, so image takes precedence and a video handler is never
        // also started.
        if (imageHandler != null) {
            imageHandler.start();
        }
        else if (videoHandler != null) {
            videoHandler.play();
        }

        // reset overlays
        if (adInfo.imagesList != null || adInfo.timersList != null) {
            // Same condition the constructor uses to create overlayManager, so the reset task has
            // a manager to reset.
            AdPlayer.overlayActivity.resetOverlays(this);
        }

        // remove the dummy layout
        if (AdPlayer.dummyLayout != null) {
            // The dummy layout is removed only after the real asset has started, so the container
            // is not left empty in between.
            AdPlayer.overlayActivity.removeDummyLayout(container);
        }
    }

    /**
     * Process video playback progress to determine if a time-based event should be fired.
     *
     * @param time - video playback time
     */
    final void onTimeChanged(int time) {
        if (adInfo == null) {
            return;
        }

        // periodic timeline update
        if (adInfo.timelineEventInterval > 0) {
            boolean sendUpdate = false;

            // With an interval of 1, an update is sent on every call except time 0; progress 0
            // already reported the initial position.
            if (adInfo.timelineEventInterval == 1) {
                sendUpdate = time > 0;
            }
            else {
                // For longer intervals an update is sent every interval-th call. Example: interval
                // 5 sends on calls 5, 10, 15.
                timelineCounter++;
                if (timelineCounter == adInfo.timelineEventInterval) {
                    sendUpdate = true;
                }
            }

            if (sendUpdate) {
                timelineCounter = 0;

                try {
                    YuMePlayerInterfaceImpl.sdkInterface.YuMeSDKPlayer_TimelineEventOccured(YuMeTimelineEventType.NONE, time);
                }
                catch(YuMeException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // search for timeline event matching this time
        if (adInfo.timelineEventsList != null) {
            int count = adInfo.timelineEventsList.size();

            // Only the first absolute-time event matching this time fires per call.
            for (int index = 0; index < count; index++) {
                YuMeTimelineEvent evt = adInfo.timelineEventsList.get(index);
                if (evt != null && evt.eEventType == YuMeTimelineEventType.ABSOLUTE_TIME_IN_SECONDS) {
                    if (evt.value == time) {
                        // time to fire notification
                        try {
                            YuMePlayerInterfaceImpl.sdkInterface.YuMeSDKPlayer_TimelineEventOccured(evt.eEventType, evt.eventId);
                        }
                        catch(YuMeException ex) {
                            ex.printStackTrace();
                        }

                        // remember the fired time
                        if (firedTimelineEvents == null) {
                            firedTimelineEvents = new HashMap<Integer, Integer>();
                        }
                        // The time is recorded even if the report threw.
                        firedTimelineEvents.put(time, time);
                        // Returning here also skips any later event with the same time.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Release resources for base asset and overlays
     */
    final void release() {
        if (videoHandler != null) {
            videoHandler.release();
        }

        if (imageHandler != null) {
            imageHandler.release();
        }

        if (overlayManager != null) {
            overlayManager.reset();
        }
    }

    /**
     * Is the base asset clickable?
     *
     * @return true if it is, false otherwise
     */
    final boolean isClickable() {
        boolean clickable = false;
        if (adInfo != null) {
            clickable = adInfo.bIsBaseAssetClickable;
        }

        return clickable;
    }

    /**
     * Is the base asset swipable?
     *
     * @return true if it is, false otherwise
     */
    final boolean isSwipable() {
        boolean swipable = false;
        if (adInfo != null) {
            swipable = adInfo.bIsBaseAssetSwipable;
        }

        return swipable;
    }

    /**
     * Returns the ID associated with the base asset
     *
     * @return the id if adInfo is not null, 0 otherwise
     */
    final int getAssetId() {
        return (adInfo != null ? adInfo.baseAssetID : 0);
    }

    /**
     * Does this base asset have a control bar?
     *
     * @return true if it does, false otherwise
     */
    final boolean hasControlBar() {
        // Unlike the other accessors, this one does not guard against a null adInfo.
        return adInfo.controlBarInfo != null;
    }

    /**
     * Returns the list of images defined for this base asset.
     *
     * @return list of base asset images or null if not defined
     */
    final List<YuMeImageInfo> getImagesList() {
        return (adInfo != null) ? adInfo.imagesList : null;
    }

    /**
     * Is this asset solely an image overlay?
     *
     * @return true if it is, false otherwise
     */
    final boolean isImageOverlayOnly() {
        if (adInfo == null) {
            return false;
        }

        // An image-only overlay ad is an image base asset whose timers include one with every
        // layout field at its default.
        if (adInfo.eBaseAssetType != YuMeAssetType.IMAGE) {
            return false;
        }

        if (adInfo.timersList == null) {
            return false;
        }

        int count = adInfo.timersList.size();

        for (int index = 0; index < count; index++) {
            YuMeTimerInfo ti = adInfo.timersList.get(index);
            if (ti != null) {
                // A value of -1 marks a layout field as unset, and the duration must equal the
                // base asset duration, so the timer spans the whole ad invisibly.
                if (ti.backgroundImgURL == null && ti.bIsVisibleAtStart
                        && ti.duration == adInfo.baseAssetDuration && ti.heightPercent == -1
                        && ti.widthPercent == -1 && ti.xPercent == -1
                        && ti.yPercent == -1 && ti.eRegion == YuMeImageRegion.BOTTOM_LEFT
                        && ti.positionInRegion == -1 && ti.zIndex == -1 && ti.eType == YuMeOverlayType.NONE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dismiss the base asset and associated overlays
     */
    final void dismiss() {
        // Dismissing reuses the start path for images followed by an overlay reset.
        if (this.imageHandler != null) {
            this.imageHandler.start();
        }

        if (this.overlayManager != null) {
            AdPlayer.overlayActivity.resetOverlays(this);
        }
    }

    /**
     * Resumes a paused base asset, otherwise shows it
     */
    final void togglePause() {
        // If the asset is not paused, it is shown instead of resumed.
        if (imageHandler != null) {
            if (imageHandler.state == PlaybackState.PAUSED) {
                imageHandler.resume();
            }
            else {
                showBaseAsset();
            }
        }
        else if (videoHandler != null) {
            if (videoHandler.state == VideoPlaybackState.PAUSED) {
                videoHandler.resume();
            }
            else {
                showBaseAsset();
            }
        }
    }

    /**
     * Is an associated overlay visible?
     *
     * @return true if it is, false otherwise
     */
    final boolean isOverlayVisible() {
        return (overlayManager != null && overlayManager.controlBar != null &&
                !overlayManager.controlBar.hidden);
    }

    /**
     * Applies configured orientation to player activity
     */
    final void applyOrientation() {
        if (adInfo != null) {
            Activity activity = (Activity)AdPlayer.getContext();

            if (activity != null) {
                int currentOrientation = activity.getRequestedOrientation();
                // -1 means no change is requested; each case resets to -1 when the activity
                // already has the target orientation, so no change is triggered.
                int orientation = -1;

                switch (adInfo.eBaseAssetOrientation) {
                    case LANDSCAPE_ONLY: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        if (currentOrientation == orientation) {
                            orientation = -1;
                        }
                        break;
                    }
                    case PORTRAIT_LANDSCAPE: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        if (currentOrientation == orientation) {
                            orientation = -1;
                        }
                        break;
                    }
                    case PORTRAIT_ONLY: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        if (currentOrientation == orientation) {
                            orientation = -1;
                        }
                        break;
                    }
                }

                if (orientation != -1) {
                    // Prepares AdPlayer before the change, since the activity may be reconfigured.
                    AdPlayer.prepareOrientationChange();
                    player.setOrientation(orientation);
                }
            }
        }
    }
}
