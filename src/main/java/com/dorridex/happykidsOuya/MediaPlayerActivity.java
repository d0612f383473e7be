package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_VideoInfo;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * This Class contains logic for media player functionality, and the entry to the
 * app.
 *
 */
public class MediaPlayerActivity extends Activity implements AsyncTaskListner {
    /**
     * Request code passed when the search screen is started for a result; onActivityResult only
     * reads "searchResults" and "keyword" when this code comes back with RESULT_OK.
     */
    public static final int SEARCH_RESULTS_REQUEST = 1;
    /* video view object displayed using xml */
    private VideoView videoView = null;
    /* playlist array list */
    private ArrayList<Object_Vods> vods = null;
    /**
     * Set in onPrepared; stays null until the first video has been prepared.
     */
    private MediaPlayer mediaPlayerInst = null;
    private Object_VideoInfo loadedVideoInfo = null;
    /* holds root menu categories */
    private ArrayList<Object_Categories> rootCats = null;
    /* ad container view */
    private FrameLayout ADfrLayout = null;
    private Random rndNumGen = new Random(); /*
                                              * random number generator for
																			 * addDisplay probability
																			 */
    public MediaPlayerActivity selfRef = null;
    private LayoutInflater inflater = null;
    private ArrayList<Boolean> vodsFetchStatus = null;
    /**
     * onCreate does not set it, initApp does, once the root categories arrive; until then it is
     * null.
     */
    private PlayerMenu menuObj = null; /* holds menu class object */
    /**
     * resumeVideo and resumePoint work as a pair: pauseVideo sets both, resumeVideo seeks once and
     * then resets them, with -1 meaning no saved position.
     */
    private boolean resumeVideo = false;
    private int resumePoint = -1; /* place when activity is paused */
    /* used to ignore onResume when activity is launced for first time */
    private boolean firstTimeFlag = true;
    /*
     * when cycling relvant videos, ALL relevant videos are used as playlist
     * content url is used to fetch more content
     */
    private String loadedCategoryUrl = "";
    /**
     * Index into vods; it wraps to 0 after the last entry on completion or on error, so it must
     * stay below vods.size() whenever vods is read.
     */
    private int curPosition = 0; /* postition of currently playing video */
    /**
     * Cleared only when the FETCH_MORE_VODS response comes back, so at most one "fetch more"
     * request is pending at a time.
     */
    private boolean fetchContentRequested = false; /*
                                                    * to avoid adding a task to
													 * queue if another task is
													 * already in progress
													 */
    private Toast shortToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfRef = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Utilities.logDebug("MediaPlayerActivity: onCreate called");
        // The window feature has to be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.media_player);

        // GlobalObject must be set up before dataManagerObj is used further down in this method.
        GlobalObject.init(this);
        GlobalObject.BroadcastCapabilities(this);

        firstTimeFlag = true;


        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(onMediaLoaded);
        videoView.setOnCompletionListener(onVideoCompleted);
        videoView.setOnErrorListener(onErrorListner);
        final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Only a permanent loss does anything here; transient loss and regain are ignored. The
        // video is paused only if it is playing at that moment; the VideoView keeps its player.
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            am.abandonAudioFocus(this);
                            // Stop playback
                            if (mediaPlayerInst != null)
                            {
                                try {
                                    if (mediaPlayerInst.isPlaying())
                                    {
                                        videoView.pause();
                                    }

                                } catch (Exception e) {
                                }

                            }
                            break;
                    }
                }

            ;
        };

        // The result is not checked, so playback goes ahead even if focus is refused.
        int result = am.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        /*** The Intent may carry a content id of a video to play directly ***/
        String intentData = getIntent().getStringExtra("contentID");
        Utilities.logDebug("MediaPlayerActivity: onCreate(): Intent recieved: " + intentData);
        // A "contentID" extra goes on as the "contentId" argument, and initApp later uses it to
        // open that video straight away instead of the home grid.
        if (intentData != null) {
            Map<String, String> args = new HashMap<String, String>();
            args.put("contentId", intentData);
            GlobalObject.dataManagerObj.getData("",
                    DataManager.ROOT_CATEGORY_DATA, this, args);
        } else {
            GlobalObject.dataManagerObj.getData("",
                    DataManager.ROOT_CATEGORY_DATA, this);
        }
    }

    /**
     * Called once the ROOT_CATEGORY_DATA response is in; data must be an ArrayList of
     * Object_Categories.
     */
    private void initApp(Object data, Map args) {
        rootCats = new ArrayList<Object_Categories>();
        rootCats.addAll((ArrayList<Object_Categories>) data);

        /***
         * if watermark is enabled show in left corner
		 ***/
        if (GlobalObject.showWatermark) {
            findViewById(R.id.watermarkLogo).setVisibility(View.VISIBLE);
            if (GlobalObject.watermarkUrl == null) {
                ImageView imgObj = (ImageView) findViewById(R.id.watermarkLogo);
                // A fixed 70x70 size applies only to the bundled watermark; a remote watermark
                // keeps the layout's size.
                imgObj.getLayoutParams().width = 70;
                imgObj.getLayoutParams().height = 70;
                imgObj.setBackgroundResource(R.drawable.watermark);

            } else {
                GlobalObject.imageLoader.displayImage(GlobalObject.watermarkUrl,
                        (ImageView) findViewById(R.id.watermarkLogo));
            }
        }

        Utilities.logDebug("Test: GlobalObject.showWatermark " + GlobalObject.showWatermark
                +  " visibility"
                + findViewById(R.id.watermarkLogo).isShown()
                + " url: " + GlobalObject.watermarkUrl);
        /***
         * enable ad sdk if ads are enabled
		 ***/
        if (GlobalObject.showAds) {
            ADfrLayout = (FrameLayout) findViewById(R.id.vidAdFrame);
            // The ad frame fills the whole screen; onConfigurationChanged applies the same size
            // again.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Utilities.getScreenWidth(this), Utilities.getScreenHeight(this));
            ADfrLayout.setLayoutParams(lp);
            GlobalObject.yumeInst.setPlayView(this);
            GlobalObject.yumeInst.sdkSetParentView(ADfrLayout);
            GlobalObject.yumeInst.setCallback(this);
        }

        // Keeps the length() check in loadVideo from failing on null.
        if (loadedCategoryUrl == null)
            loadedCategoryUrl = "";

        /*** Initialize menu class object ***/
        menuObj = new PlayerMenu(this, rootCats);

        /*** if intent is available fetch content data else launch category
         * menu
		 ***/
        if (args != null && args.get("contentId") != null) {
            String infoUrl = GlobalObject.VIDEO_INFO_URL
                    + (String)args.get(
                            "contentId");
            GlobalObject.dataManagerObj.getData(infoUrl,
                    DataManager.VIDEO_INFO, this, args);

        } else {
            menuObj.launchHomeGrid();
        }

    }

    /**
     * Logs the view, stores the prepared player, then seeks to any saved point and starts. vods
     * must hold curPosition by this time.
     */
    private MediaPlayer.OnPreparedListener onMediaLoaded = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Utilities.logDebug("MediPLayer: onMediaLoaded called");
            Utilities.closeProgressDialog();
            logVideoView(vods.get(curPosition));

            mediaPlayerInst = mp;
            if (videoView != null) {
                videoView.requestFocus();
                resumeVideo();
                // menuObj can be null here if a video is prepared before initApp has run.
                menuObj.onMediaLoaded();
            }
        }
    };

    public void loadVideo() {
        Utilities.logDebug("MediaPlayerActivity: loadVideo(): called");
        // From here on onResume restarts the video view instead of ignoring it.
        firstTimeFlag = false;

        Utilities.showProgressDialog("", "Loading", this);

        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            if (videoView.isPlaying())
                videoView.stopPlayback();

            menuObj.update(curPosition, vods);

            String url = this.vods.get(curPosition).url;
            videoView.setVideoPath(url);

            videoView.requestFocus();

            /***
             * is this task running in background? if not then get more data
			 ***/
            if (curPosition >= vods.size() - 5
                    && fetchContentRequested == false
                    && loadedCategoryUrl.length() > 0) {
                Utilities.logDebug("Mediaplayer: loadVideo(): Gonna fetch mroe vods");
                fetchContentRequested = true;
                GlobalObject.dataManagerObj.getData(loadedCategoryUrl,
                        DataManager.FETCH_MORE_VODS, this, null);
            }
        } else {
            Utilities.logDebug("MediaPlayerActivity: loadVideo(): Videoview null");
        }
    }

    //initialize onCompletion listner
    private MediaPlayer.OnCompletionListener onVideoCompleted = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer arg0) {
            Utilities.logDebug("MediaPlayerActivity: onCompletionLisner(): called");
            Utilities.closeProgressDialog();
            arg0.stop();
            playNextVideo();
        }
    };

    /**
     * Replaces the playlist contents in place rather than swapping the list, so menuObj must be
     * set before this is called.
     */
    public void playSelectedVideo(int idx, ArrayList<Object_Vods> vodList, int dataSource) {
        Utilities.logDebug("MediaPlayerActivity: playSelectedVideo called");
        if (vods != null)
            vods.clear();
        else
            vods = new ArrayList<Object_Vods>();

        menuObj.setCurrentSource(dataSource);
        // Search results and favorites are not pages of the category, so nothing is fetched for them.
        if (dataSource == PlayerMenu.SEARCH || dataSource == PlayerMenu.FAV_PLAYLIST)
            loadedCategoryUrl = "";
        vods.addAll(vodList);
        curPosition = idx;
        ScheduleVideoPlayback();

    }

    /** The category whose videos make the playlist; its next pages are fetched near the end. */
    public void setLoadedCategoryUrl(String url) {
        loadedCategoryUrl = url;
    }

    /** Moves to the next video of the playlist, wrapping from the last to the first. */
    public void playNextVideo() {
        if (curPosition == vods.size() - 1)
            curPosition = 0;
        else
            curPosition = ++curPosition;
        ScheduleVideoPlayback();
    }

    /** Moves to the previous video of the playlist, wrapping from the first to the last. */
    public void playPrevVideo() {
        if (curPosition == 0)
            curPosition = vods.size() - 1;
        else
            curPosition = --curPosition;
        ScheduleVideoPlayback();
    }

    /**
     * Decides what to play: Video or Advertisment?
     */
    public void ScheduleVideoPlayback() {
        if (GlobalObject.showAds) {
            Utilities.logDebug("MediaPlayerActivity: ScheduleVideoPlayback(): Gonna play ad");
            if (videoView.isPlaying())
                videoView.stopPlayback();
            // An interval of 0 means ads are chosen by probability. Otherwise an ad plays only
            // when AdCount is 0; case 7 of onTaskCompleted and each video played without an ad
            // move the count forward.
            if (GlobalObject.AdInterval != 0) {
                // show ad on specific interval

                if (GlobalObject.AdCount == 0) {
                    findViewById(R.id.mediaPlayerSec).setVisibility(
                            View.GONE);
                    findViewById(R.id.vidAdFrame).bringToFront();
                    findViewById(R.id.videoView)
                            .setVisibility(View.GONE);
                    GlobalObject.yumeInst.sdkShowAd();
                    return;
                }
                GlobalObject.AdCount = (GlobalObject.AdCount + 1) % GlobalObject.AdInterval;

            } else {
                // show ad on probability
                int rndNum = rndNumGen.nextInt(10);
				/*
				 * If the display probability is greater, than show ad else
				 * play video
				 */
                if (rndNum < GlobalObject.AdProbability) {
                    findViewById(R.id.mediaPlayerSec)
                            .setVisibility(View.GONE);
                    findViewById(R.id.vidAdFrame).bringToFront();
                    findViewById(R.id.videoView)
                            .setVisibility(View.GONE);
                    GlobalObject.yumeInst.sdkShowAd();
                    return;
                }
            }

        }

        Utilities.logDebug("MediaPlayerActivity: ScheduleVideoPlayback(): Gonna play Video");
        loadVideo();
    }

    @Override
    public void onTaskCompleted(int rspType, Object data, Object viewObj,
                                ViewGroup parernt, Map args) {
        Utilities.closeProgressDialog();
        switch (rspType) {
            case DataManager.ROOT_CATEGORY_DATA:
                if (data == null) {

                    Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, this);
                    finish();
                    break;
                }
                initApp(data, args);
                break;
            case DataManager.VIDEO_INFO:
                launchSpecificVideo(data, args);
                break;
            case DataManager.AMAZON_CATALOG_SEARCH_RELATED:
                if (data != null && vods != null) {
                    vods.addAll((ArrayList<Object_Vods>) data);
                    menuObj.updatePlaylist(curPosition, vods);

                }
                break;
            case DataManager.FETCH_MORE_VODS:
                // The flag is cleared even when the data is null, so a failed fetch can be asked
                // for again.
                fetchContentRequested = false;
                if (data != null && vods != null) {
                    fetchContentRequested = false;
                    vods.addAll((ArrayList<Object_Vods>) data);
                    menuObj.updatePlaylist(curPosition, vods);

                }
                break;
            // AD_STATUS comes back after an ad: the player view is restored and the current video
            // loads. The count goes back to 0 once it reaches AdInterval.
            case DataManager.AD_STATUS:
                GlobalObject.AdCount++;
                // The unbraced if covers only the reset; the view restore and loadVideo below
                // always run.
                if (GlobalObject.AdCount == GlobalObject.AdInterval)
                    GlobalObject.AdCount = 0;


                    findViewById(R.id.mediaPlayerSec).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.mediaPlayerSec)
                            .bringToFront();
                    findViewById(R.id.videoView).setVisibility(
                            View.VISIBLE);
                    loadVideo();

                break;
            default:

        }

    }

    /*** send url to server for logging ***/
    private void logVideoView(Object_Vods vodObj) {
        // The device id follows LOG_URL directly, so LOG_URL has to end with its own parameter
        // name.
        String loggingUrl = GlobalObject.LOG_URL
                + GlobalObject.deviceId;

        loggingUrl += "&id=" + vodObj.nodeId;
        loggingUrl += "&type="
                + vodObj.type;

        GlobalObject.dataManagerObj.getData(loggingUrl,
                DataManager.VIDEO_VIEW_LOGGER, null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Utilities.logDebug("MediaPlayerActivity: onStop() called");
        if (menuObj != null)
            menuObj.onActivityStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (menuObj != null)
            menuObj.onActivityDestroy();
        Utilities.logDebug("MediaPlayerActivity: onDestroy() called");
        videoView = null;
    }

    /**
     * resume video from previous position
     */
    private void resumeVideo() {
        Utilities.logDebug("MediaPlayerActivity: resumeVideo called");
        // Seeks only when there is a saved point; the video starts either way.
        if (resumeVideo == true && resumePoint != -1) {
            videoView.seekTo(resumePoint);
            resumeVideo = false;
            resumePoint = -1;
        }

        videoView.start();
    }

    /**
     * pause video and store current position, for resuming later, when
     * activity is restarted
     */
    private void pauseVideo() {
        resumeVideo = true;
        resumePoint = videoView.getCurrentPosition();
        videoView.pause();
    }

// called when other window gains foreground
    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        GlobalObject.yumeInst.onActivityPause();
    }

    //called when activity is launched again: for first time and also if other
    //window pops to foreground
    @Override
    protected void onResume() {
        super.onResume();
        Utilities.logDebug("MediaPlayerActivity: onResume called");

        final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        am.abandonAudioFocus(this);
                        // Stop playback
                        if (mediaPlayerInst != null)
                        {
                            try {
                                if (mediaPlayerInst.isPlaying())
                                {
                                    videoView.pause();
                                }

                            } catch (Exception e) {
                            }

                        }
                        break;
                }
            }

        };
        // This request passes a null listener, so the listener built just above is never
        // registered.
        int result = am.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        Utilities.logDebug("MediaPlayerActivity: OnResume: Audio focus requet: " + result);

        // On the first launch playback is left to the loading flow, because menuObj and the video
        // are not ready yet.
        if (firstTimeFlag == false) {
            menuObj.OnActivityResume();
            videoView.start();
        }
    }

    //Called when back key is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utilities.logDebug(">>>>>>>>>> Back key pressed");
        GlobalObject.yumeInst.onBackKeyPress();
    }

    //called on configuration change, e.g. orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (GlobalObject.showAds) {
            ADfrLayout = (FrameLayout) findViewById(R.id.vidAdFrame);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Utilities.getScreenWidth(this), Utilities.getScreenHeight(this));
            ADfrLayout.setLayoutParams(lp);
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public boolean isPlayerValid() {
        return (videoView != null);
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    public VideoView getVideoViewRef() {
        return videoView;
    }

    public MediaPlayer getMediaPlayerRef() {
        return mediaPlayerInst;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utilities.logDebug("MediaPlayerActivity: onKeyDown(): Called with keycode: " + keyCode);
        boolean ret = false;
        if (null != menuObj) {

            ret = menuObj.onKeyDown(keyCode, event);
        }

        // The menu gets the first chance at each key; only unhandled keys reach the default
        // handling.
        return ret ? true : super.onKeyDown(keyCode, event);
    }

    private void launchSpecificVideo(Object vdoObj, Map args) {
        Utilities.logDebug("MediaPlayerActivity: launchSpecificVideo(): Called");
        if (vdoObj != null) {
            Object_VideoInfo obj = (Object_VideoInfo) vdoObj;
            // Plays the single video right away and then asks for related videos
            // (AMAZON_CATALOG_SEARCH_RELATED), which are appended to the playlist. Without a URL or
            // args, the home grid opens instead.
            if (obj.videoUrl.length() != 0
                    && args != null) {
                Object_Vods vodObj = new Object_Vods();
                vodObj.id = (String) args.get("contentId");
                vodObj.title = obj.title;
                vodObj.type = obj.type;
                vodObj.author = obj.author;
                vodObj.imageUrl = obj.imageUrl;
                vodObj.nodeId = obj.node_id;
                vodObj.url = obj.videoUrl;
                vodObj.description = obj.description;

                ArrayList<Object_Vods> newPlaylist = new ArrayList<Object_Vods>();
                newPlaylist.add(vodObj);
                playSelectedVideo(0, newPlaylist, PlayerMenu.PLAYLIST);

                /*** now call another service to get related videos data ***/
                String url = GlobalObject.RELATED_VIDEO_URL;

                url += "&contentType=" + vodObj.type
                        + "&keys="
                        + vodObj.nodeId;
                url += "&uid=" + obj.uid;
                GlobalObject.dataManagerObj.getData(url,
                        DataManager.AMAZON_CATALOG_SEARCH_RELATED, this,
                        null);

                return;
            }
        }
        if (rootCats != null)
            menuObj.launchHomeGrid();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, including a cancelled search, so the video view is resumed
        // whenever control comes back.
        if (videoView != null)
            videoView.resume();
        if (requestCode == SEARCH_RESULTS_REQUEST
                && resultCode == Activity.RESULT_OK) {
            ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) data
                    .getSerializableExtra("searchResults");
            String searchStr = data.getStringExtra("keyword");
            menuObj.onActivityResult(vods, searchStr);

        }
    }

    private MediaPlayer.OnErrorListener onErrorListner = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Utilities.closeProgressDialog();
            Utilities.logDebug("MediaPlayerActivity: onError() called");
            shortToast = Toast.makeText(selfRef, "", Toast.LENGTH_SHORT);

            shortToast.setText("Skipping to Next Video");
            shortToast.show();

            // Error handling skips ahead with the same wrap-around as completion. Returning true
            // marks the error as handled, so the completion listener does not also fire.
            playNextVideo();

            return true;
        }
    };

}
