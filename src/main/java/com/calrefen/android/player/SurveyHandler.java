package com.calrefen.android.player;

import android.webkit.JavascriptInterface;

import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeSDKPlayerInterface;
import com.calrefen.android.sdk.YuMeSurveyStatus;

/**
 * SurveyHandler implements the script interface for dealing with
 * survey actions.
 */
public class SurveyHandler {
    /**
     * Static fields are overwritten by each new instance, so every handler shares the most recent
     * sdk and player.
     */
    private static AdPlayer player = null;
    private static YuMeSDKPlayerInterface sdk = null;
    private Logger logger = Logger.getInstance();

    /**
     * Instantiates handler to take action based on survey events.
     *
     * @param campaignId - not used
     */
    public SurveyHandler(String campaignId) {
        sdk = YuMePlayerInterfaceImpl.sdkInterface;
        player = YuMePlayerInterfaceImpl.adPlayer;
    }

    private static void sendSurveyStatus(YuMeSurveyStatus evt) {
        try {
            // When no SDK interface is set, the status is dropped without error.
            if (sdk != null) {
                sdk.YuMeSDKPlayer_SetSurveyStatus(evt);
            }
        } catch (YuMeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forces a close event for a visible survey
     *
     * @param campaignId - not used
     */
    @JavascriptInterface
    public void closeSurvey(String campaignId) {
        AdPlayer.overlayActivity.refreshOverlays();
    }

    /**
     * Error path: overlays are refreshed, the survey is dismissed and playback restored before the
     * SDK is told.
     */
    @JavascriptInterface
    public void handleSurveyError() {
        AdPlayer.overlayActivity.refreshOverlays();
        player.dismissSurvey();
        player.restorePlayback();
        sendSurveyStatus(YuMeSurveyStatus.SURVEY_ERROR);
    }

    /**
     * Logs the cleanup request.
     */
    @JavascriptInterface
    public void performCleanup() {
        logger.debug("SurveyHandler: performCleanup()");
    }

    /**
     * This service ensures that the player is made aware of survey milestones
     * in order to allow for ad playback synchronization.
     *
     * @param name - milestone name
     */
    @JavascriptInterface
    public void setSurveyStatus(String name) {
        logger.info("Survey Event Received from JS Interface: " + name);
        // Names that match no case are logged and ignored; a null name throws.
        if (name.equals("SURVEY_SHOWN")) {
            sendSurveyStatus(YuMeSurveyStatus.SURVEY_SHOWN);
        } else if (name.equals("SURVEY_COMPLETE")) {
            AdPlayer.overlayActivity.refreshOverlays();
            player.dismissSurvey();
            player.restorePlayback();

            // disallow base asset presentation once the survey has completed
            player.baseAssetEnabled = false;
            player.continueAfterSurvey();

            sendSurveyStatus(YuMeSurveyStatus.SURVEY_COMPLETE);
        } else if (name.equals("SURVEY_USER_EVENT")) {
            sendSurveyStatus(YuMeSurveyStatus.SURVEY_USER_EVENT);
        }
    }
}
