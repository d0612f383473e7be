/*
 * Each playAd replaces the static adPlayer and sdkInterface with new ones built on the parent
 * view's context, which must be an Activity or the cast throws. Other classes reach the playing ad
 * through these statics. The pause, stop, calendar and survey calls do nothing until an ad or
 * asset exists. Overlay show and hide calls go through AdPlayer.overlayActivity.
 */
package com.calrefen.android.player;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdInfo;
import com.calrefen.android.sdk.YuMePlayerInterface;
import com.calrefen.android.sdk.YuMeSDKPlayerInterface;

/**
 * The ad player as the ad SDK sees it. The SDK calls it on the UI thread.
 */
public final class YuMePlayerInterfaceImpl implements YuMePlayerInterface {
    static AdPlayer adPlayer;
    static YuMeSDKPlayerInterface sdkInterface;

    @Override
    public void playAd(YuMeAdInfo adInfo, FrameLayout parentView, YuMeSDKPlayerInterface sdk) {
        sdkInterface = sdk;
        adPlayer = new AdPlayer((Activity) parentView.getContext(), parentView, sdk);
        adPlayer.play(adInfo);
    }

    @Override
    public void pauseAd() {
        if (adPlayer != null) {
            adPlayer.pause();
        }
    }

    @Override
    public void stopAd() {
        if (adPlayer != null) {
            adPlayer.end();
        }
    }

    @Override
    public void showOverlay(int overlayId) {
        // overlayActivity is set by the first AdPlayer constructor, so it is null until playAd has
        // run once.
        AdPlayer.overlayActivity.queueOverlay(overlayId);
    }

    @Override
    public void hideOverlay(int overlayId) {
        OverlayActivity activity = AdPlayer.overlayActivity;
        // The removal list is changed under the activity's lock, and the actual removal is left to
        // RemoveOverlaysTask on the UI thread.
        synchronized (activity) {
            activity.pendingRemovals.add(overlayId);
        }
        activity.runOnUiThread(new RemoveOverlaysTask(activity));
    }

    @Override
    public void showCalendar(String url) {
        BaseAssetPlayer bap = adPlayer != null ? adPlayer.getCurrentAsset() : null;
        if (bap != null && bap.overlayManager != null) {
            bap.overlayManager.showCalendarDialog(url);
        }
    }

    @Override
    public void showSurvey(String url) {
        if (adPlayer != null && adPlayer.getCurrentAsset() != null) {
            adPlayer.showSurvey(url);
        }
    }
}
