package com.calrefen.android.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdInfo;
import com.calrefen.android.sdk.YuMeAssetType;
import com.calrefen.android.sdk.YuMeSDKPlayerInterface;

/**
 * Plays one ad at a time in the ad frame: builds its BaseAssetPlayer, feeds it the playback
 * progress its handlers report, and tells the SDK when the ad ends.
 */
final class AdPlayer {
    /**
     * Created by the first AdPlayer only; every later ad shares that same instance.
     */
    static OverlayActivity overlayActivity;
    static RelativeLayout dummyLayout;
    static ImageDownloader imageDownloader = new ImageDownloader();
    static final DisplayState displayState = new DisplayState();
    /**
     * Each new AdPlayer replaces this, so the static helpers always use the activity of the latest
     * ad. Null until the first AdPlayer is built.
     */
    private static Activity activity;

    final FrameLayout container;
    AssetType assetType;
    boolean baseAssetEnabled = true;
    private final YuMeSDKPlayerInterface sdk;
    private BaseAssetPlayer currentAsset;
    private WebView surveyView;
    /**
     * Highest second and percentage already reported. They start at -1 so that second 0 and 0% are
     * reported too.
     */
    private int lastSecond;
    private int lastPercent;

    AdPlayer(Activity host, FrameLayout parent, YuMeSDKPlayerInterface sdkInterface) {
        activity = host;
        container = parent;
        sdk = sdkInterface;
        if (overlayActivity == null) {
            overlayActivity = new OverlayActivity();
        }
    }

    static Context getContext() {
        return activity;
    }

    static Context getActivityContext() {
        return activity;
    }

    /** Height of the status bar, 0 while the window is full screen. */
    static int getStatusBarHeight() {
        // A full-screen window has no status bar inset. Before any AdPlayer exists the height is
        // also 0.
        if (activity == null || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return 0;
        }
        // getIdentifier gives 0 when the platform has no such dimen, and then the height is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    static void prepareOrientationChange() {
        Logger.getInstance().info("Changing orientation for the ad.");
    }

    /** Extra overlays stay hidden while the control bar is. */
    static boolean shouldHideExtraOverlay() {
        // No ad, or no asset playing, counts as hidden.
        BaseAssetPlayer bap = YuMePlayerInterfaceImpl.adPlayer != null ? YuMePlayerInterfaceImpl.adPlayer.getCurrentAsset() : null;
        return bap == null || !bap.isOverlayVisible();
    }

    void play(YuMeAdInfo adInfo) {
        assetType = adInfo.eBaseAssetType == YuMeAssetType.IMAGE ? AssetType.IMAGE : AssetType.VIDEO;
        // Reset for each ad so that its progress is reported from the start again.
        baseAssetEnabled = true;
        lastSecond = -1;
        lastPercent = -1;
        currentAsset = new BaseAssetPlayer(this, container, adInfo);
        currentAsset.play();
    }

    BaseAssetPlayer getCurrentAsset() {
        return currentAsset;
    }

    /** The asset can be shown: its overlays are set up and laid out over its w x h picture. */
    void onAssetReady(int w, int h) {
        currentAsset.assetPending = false;
        currentAsset.showBaseAsset();
        currentAsset.updateLayout(w, h, false);
    }

    /**
     * Reports every percentage and second reached since the last call, and counts the timers
     * down.
     */
    void onProgress(int positionMs, int durationMs) {
        if (currentAsset == null) {
            return;
        }
        // Computed in long because positionMs * 100 overflows an int past about 21.4 million ms.
        // For example, 7,500 of 30,000 ms gives 25. The result is capped at 100 past the end, and
        // is 0 while the duration is unknown (0 or less).
        int percent = durationMs > 0 ? (int) Math.min(100, (long) positionMs * 100 / durationMs) : 0;
        // Every percentage is reported once even when progress jumps: going from 10 to 13 reports
        // 11, 12 and 13. Moving back reports nothing.
        for (int p = lastPercent + 1; p <= percent; p++) {
            currentAsset.onPlaybackProgress(p);
        }
        // The mark never goes back, so a seek backwards cannot report a value twice.
        lastPercent = Math.max(lastPercent, percent);
        // Whole seconds, truncated: 2,999 ms is second 2.
        int second = positionMs / 1000;
        for (int s = lastSecond + 1; s <= second; s++) {
            currentAsset.onTimeChanged(s);
        }
        lastSecond = Math.max(lastSecond, second);
        if (currentAsset.overlayManager != null) {
            // Remaining time is rounded up. For example, 30,000 - 28,500 = 1,500 ms shows 2. It
            // never goes below 0 past the end.
            currentAsset.overlayManager.setTimerText(String.valueOf(Math.max(0, (durationMs - positionMs + 999) / 1000)));
        }
    }

    void pause() {
        if (currentAsset == null) {
            return;
        }
        if (currentAsset.videoHandler != null) {
            currentAsset.videoHandler.pause();
        }
        if (currentAsset.imageHandler != null) {
            currentAsset.imageHandler.pause();
        }
    }

    /** Ends the ad: its views go and the SDK is told. */
    void end() {
        // Returns early once currentAsset is null, so repeated calls report completion to the SDK
        // only once.
        if (currentAsset == null) {
            return;
        }
        // The survey goes and the asset is released before the SDK is told the ad completed.
        dismissSurvey();
        currentAsset.release();
        currentAsset = null;
        sdk.YuMeSDKPlayer_AdCompleted();
    }

    /** Pauses the ad and shows a survey page, whose script reports through SurveyHandler. */
    void showSurvey(String url) {
        // Paused first so the ad does not go on behind the survey page.
        pause();
        surveyView = new WebView(activity);
        surveyView.getSettings().setJavaScriptEnabled(true);
        // The page's script sees this object as "SurveyHandler". Needs a current asset, which the
        // caller checks.
        surveyView.addJavascriptInterface(new SurveyHandler(String.valueOf(currentAsset.getAssetId())), "SurveyHandler");
        container.addView(surveyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surveyView.loadUrl(url);
    }

    /* The survey page calls the next three from its own thread: their work is done on the UI thread. */
    void dismissSurvey() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (surveyView != null) {
                    container.removeView(surveyView);
                    surveyView.destroy();
                    surveyView = null;
                }
            }
        });
    }

    void restorePlayback() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The ad may have ended before this posted work runs.
                if (currentAsset != null) {
                    currentAsset.togglePause();
                }
            }
        });
    }

    /** After a survey the ad goes on, unless its base asset may no longer be shown. */
    void continueAfterSurvey() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!baseAssetEnabled) {
                    end();
                }
            }
        });
    }

    int getDisplayWidth() {
        // The container measures 0 before its first layout; the screen size is used until then.
        return container.getWidth() > 0 ? container.getWidth() : getScreenWidth();
    }

    int getDisplayHeight() {
        return container.getHeight() > 0 ? container.getHeight() : getScreenHeight();
    }

    int getPlayerWidth() {
        return getDisplayWidth();
    }

    int getPlayerHeight() {
        return getDisplayHeight();
    }

    int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    String getOrientation() {
        // Anything not portrait, including an undefined orientation, counts as landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE";
    }

    DeviceType getDeviceType() {
        Configuration config = activity.getResources().getConfiguration();
        // Television is checked first so that a large TV screen is not taken for a tablet.
        if ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DeviceType.TELEVISION;
        }
        // Size buckets are ordered, so large and extra-large screens are both tablets.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceType.TABLET : DeviceType.PHONE;
    }

    void setOrientation(int orientation) {
        // Takes the ActivityInfo.SCREEN_ORIENTATION_* values.
        activity.setRequestedOrientation(orientation);
    }
}
