/*
 * Holds process-wide static state that other code reads directly: device identity, session and
 * login fields, feature flags, ad counters and service URLs. init fills in the device-dependent
 * values once, guarded by appCtx still being null, and then starts the notification service on
 * every call. The URLs that get deviceId appended are only complete after that first init.
 * exitApplication tears down the YumeInterface instance and ends the process, and
 * BroadcastCapabilities sends an intent telling a launcher how to start MediaPlayerActivity.
 */
package com.dorridex.happykidsOuya;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorridex.datamanager.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GlobalObject extends Application{
	
	public static Context appCtx = null;
	public static String deviceId = ""; 
	public static String platformMnf = "";
	public static String appName = "happykids";
    public static String appTitle = "HappyKids.tv";
	public static String searchStr = "kid";
    public static int uid = 0;
    public static String sessionId = "";
    public static String uname = "Guest";
    public static int deviceType = Utilities.TYPE_TABLET;
    public static String loginMsg = "";
    public static String amazonPartnerId = "YOUR_AMAZON_PARTNER_ID";
    public static boolean showVideoInfo = true;
    public static boolean showadvancedsearch = false;
    public static boolean showAds=false;
    public static boolean enableNotification = true;
    public static boolean showWatermark = true;
    public static String watermarkUrl = "";
    public static int notificationInterval = 24;
    public static int AdInterval=0;
    public static int AdProbability=0;
    public static int AdCount = 0;
    public static String siteId="40"; 
    public static String auth_token="YOUR_AUTH_TOKEN";
    
    /**
     * These URLs are built once at class load from siteId and auth_token, which are declared above
     * and so already set; changing either field later does not update them. All but
     * RELATED_VIDEO_URL end with a parameter name, such as deviceId= or keys=, whose value the
     * caller appends.
     */
    public static String MAIN_URL = "http://api.videoservice.example/index.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&version=v3.0&deviceId=";
    public static String LOG_URL = "http://api.videoservice.example/applogger.php?apptype=android-"+appName+"&siteId="+GlobalObject.siteId+"&appid=";
    public static String SEARCH_CAT_URL = "http://api.videoservice.example/category.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&version=v2.0&deviceId=";
    public static String SUGGESTION_URL = "http://api.videoservice.example/getSuggestions.php?searchType=suggestion&appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&max-results=20&keys=";
    public static String SEARCH_URL = "http://api.videoservice.example/recipes.php?searchType=search&appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&start-index=0&max-results=50&keys=";
    public static String VIDEO_INFO_URL = "http://api.videoservice.example/recipeInfo.php?searchType=nid&appId=4&version=v5.0&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&nid=";
    public static String REGISTER_URL = "http://api.videoservice.example/register.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
    public static String LOGIN_URL = "http://api.videoservice.example/login.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
    public static String LOGOUT_URL = "http://api.videoservice.example/logout.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
    public static String FAVORITE_LIST_URL = "http://api.videoservice.example/getFavorites.php?appId=4&siteId="+GlobalObject.siteId+"&version=v3.0&auth-token="+GlobalObject.auth_token+"&deviceId=";
    public static String MARK_FAV_URL = "http://api.videoservice.example/addFavorite.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&videoId=";
    public static String RMV_FAV_URL = "http://api.videoservice.example/removeFavorite.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&videoId=";
    public static String NOTIFICATION_URL = "http://api.videoservice.example/notification.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
    public static String LOGIN_STATUS_URL = "http://api.videoservice.example/getLoginStatus.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";

    /**
     * Ends right after the token with no trailing parameter, so callers must add their own
     * "&name=value" pairs.
     */
    public static String RELATED_VIDEO_URL = "http://api.videoservice.example/similar.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token;
    public static final String facebookIfoodAppId = "YOUR_FACEBOOK_APP_ID";
    

    
    public static String yumeUrl = "";
    public static String yumeDomainId = "";
	/**
	 * Created at class load, independent of whether init has run.
	 */
	public static DataManager dataManagerObj = new DataManager();
	/**
	 * Stays null until the first init call sets it, as do imageLoader and yumeInst below.
	 */
	public static Utilities utils = null;
	public static ImageLoader imageLoader = null;
	public static YumeInterface yumeInst = null;
	
	public static void init(Context ctx){
		Utilities.logDebug("GlobalObject: init(): called appinst: "+GlobalObject.appCtx);
	    
	    // Only the first call, while appCtx is still null, does the setup. Later calls keep the
	    // context stored by that first call and go straight to the notification step.
	    if((null == GlobalObject.appCtx)) {
	    	GlobalObject.appCtx = ctx;
			
				// utils must exist before initYumeInst, which is called on this instance.
				utils = new Utilities();
				// deviceId is read further down, where it is appended to MAIN_URL and
				// NOTIFICATION_URL.
				deviceId = Utilities.getDeviceId(appCtx);
				platformMnf = Utilities.getMaufacturerString(appCtx);
				imageLoader = Utilities.initImageLoader(appCtx);
	    		yumeInst = utils.initYumeInst(appCtx);
								
				
				// This build always runs as a TV device
				deviceType = Utilities.TYPE_TV;
				// Resets the ad counter at setup time.
				AdCount = 0;
				// The endsWith check keeps deviceId from being appended to MAIN_URL twice.
				// NOTIFICATION_URL relies only on the appCtx guard. Example: with deviceId "abc",
				// MAIN_URL ends in "&deviceId=abc".
				if (!MAIN_URL.endsWith(deviceId)) MAIN_URL += deviceId;
				NOTIFICATION_URL += deviceId;
				// Rebuilds LOG_URL without siteId. apptype joins the manufacturer string, a
				// form-factor tag and appName. deviceType was just set to TYPE_TV, so the tag is
				// "tv". Example: manufacturer "Xyz" gives
				// "apptype=android-Xyztv-happykids&appid=".
				LOG_URL = "http://api.videoservice.example/applogger.php?apptype=android-"+platformMnf+(deviceType==Utilities.TYPE_TABLET?"tablet":(deviceType==Utilities.TYPE_TV?"tv":"phone"))+"-"+appName+"&appid=";
				// A manufacturer string such as "Xyz Co" would put a space in the URL, so spaces
				// are encoded as %20.
				LOG_URL = LOG_URL.replace(" ", "%20");
	    }
	    
		// Runs on every call, even when setup was skipped, and uses the stored appCtx rather than
		// ctx.
		Utilities.initNotificationService(appCtx);
		
    }

	/**
	 * Returns null if init has not run yet.
	 */
	public static Context getAppCtx(){
		return GlobalObject.appCtx;
    }

	public static void exitApplication(){
		
		Utilities.logDebug("GlobalObject: exitApplication() called");
		// System.exit ends the process right away, so the SDK teardown has to happen before it.
		if(yumeInst != null)
			yumeInst.sdkDeInit();
		System.exit(0);
	    
    }

	   public static void BroadcastCapabilities(Context ctx){
			Utilities.logDebug("GlobalObject: BroadcastCapabilities() called");
			Intent intent = new Intent();
			// setPackage limits delivery of the broadcast to the named launcher package.
			intent.setPackage("com.amazon.tv.launcher");
			intent.setAction("com.amazon.device.CAPABILITIES");

			// These play-intent extras tell the receiver how to launch playback: ACTION_VIEW, this
			// app's package, MediaPlayerActivity as the class and FLAG_ACTIVITY_NEW_TASK.
			intent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", Intent.ACTION_VIEW);
			intent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", ctx.getPackageName());
			intent.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", MediaPlayerActivity.class.getName());
			intent.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("amazon.intent.extra.PARTNER_ID", amazonPartnerId);
		    intent.putExtra("amazon.intent.extra.DISPLAY_NAME", appTitle);
			// Declares "contentID" as the extra name under which the content id is passed in play
			// intents.
			intent.putExtra("amazon.intent.extra.DATA_EXTRA_NAME", "contentID");

			
			ctx.sendBroadcast(intent);
	   }

}
