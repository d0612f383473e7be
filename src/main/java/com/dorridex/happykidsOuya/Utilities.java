/*
 * Static helpers that screens call directly: alert and progress dialogs keyed by the error codes
 * below, login, logout and registration dialogs that send form data through
 * GlobalObject.dataManagerObj and report back through an AsyncTaskListner, device and screen
 * queries, a network check, a one-shot alarm for NotificationService, media time formatting, and a
 * main-thread timer. One ProgressDialog is kept in a static field; the login, logout and
 * registration flows open it just before a request, and it stays up until closeProgressDialog is
 * called or another showProgressDialog replaces it. The login, logout and registration dialogs are
 * returned as builders that have not been shown, so the caller decides when to show them.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state. checkDeviceType, getDeviceDisplayResolution and initYumeInst are
 * instance methods and need an object; every other method is static.
 */
public class Utilities {
	
	/**
	 * Shared by every caller, so at most one progress dialog is tracked at a time across the app.
	 */
	private static ProgressDialog progressdialog = null;
	public static final boolean DEBUG_FLAG = false;
	/**
	 * Codes passed as type to showErrorMsg. SERVER_ERROR and STARTUP_CON_ERROR share one message,
	 * and any int not listed here gets the default text.
	 */
	public static final int SEARCH_ERROR = 1;
	public static final int EMPTY_SEARCHSTR = 2;
	public static final int SERVER_ERROR = 0;
	public static final int STARTUP_CON_ERROR = 3;
	public static final int FAVORITE_ERROR = 4;
	public static final int EMPTY_LOGIN_ERROR = 5;
	public static final int REQUEST_NOT_COMLETED = 6;
	public static final int LOGIN_ERROR = 7;
	public static final int ALREADY_REG_USER = 8;
	public static final int EMAIL_VALIDATION_ERROR = 9;
	public static final int FAVORITE_LIST_ERROR = 10;
	public static final int TWITTER_ERR_MSG = 11;
	public static final int PLAYBACK_ERROR = 12;
	
	/**
	 * The body is empty, so every logDebug call in this class produces no output.
	 */
	public static void logDebug(String msg){
	}
	
	public static void showProgressDialog(String msg1,String msg2, Context ctx){
		
	// The earlier dialog is dismissed first so that dialogs never stack and the old one is not
	// left on screen with no reference to close it.
	if(progressdialog!=null){
	    progressdialog.dismiss();
	    progressdialog=null;
	}
    // ctx must be an Activity, because any other Context fails this cast with a
    // ClassCastException. If the activity is finishing, nothing is shown and the field stays null.
    if(!((Activity) ctx).isFinishing()){
    	// Indeterminate and cancelable. If the user cancels it with back, the field keeps the
    	// reference until the next show or close call.
    	progressdialog=ProgressDialog.show(ctx, msg1, msg2, true, true);
    	}
	}
	
	// Remove ProgressDialog after request is complete
	public static void closeProgressDialog(){

	    // Does nothing when no dialog is held, so repeated or unmatched close calls are allowed.
	    if(progressdialog!=null){
	        progressdialog.dismiss();
	        progressdialog=null;
	    }
	}
	
	/**
	 * type is final because the Ok listener reads it later to decide whether to exit.
	 */
	public static void showErrorMsg(final int type, Context screenObj) {
		String msg;
		switch(type){
			case SERVER_ERROR:
			case STARTUP_CON_ERROR:
				msg = "Unable to Connect to Server. Kindly check your Internet connection and Try again after sometime.";
				break;
			case SEARCH_ERROR:
				msg = "Sorry no results found for the specified keyword";
				break;
			case EMPTY_SEARCHSTR:
				msg = "Please enter a keyword to search";
				break;
			case FAVORITE_ERROR:
				msg = "Please login/register by using the login/register button on top-right";
				break;
			case EMPTY_LOGIN_ERROR:
				msg = "Please fill all the fields to continue";
				break;
			case Utilities.REQUEST_NOT_COMLETED:
				msg = "Sorry your request cannot be completed at the moment. Please try again later";
				break;
			case Utilities.LOGIN_ERROR:
				msg = "Invalid username/passowrd";
				break;
				
			case Utilities.ALREADY_REG_USER:
				msg = "You are already a registered user";
				break;
			case Utilities.EMAIL_VALIDATION_ERROR:
				msg = "Please enter a valid email address and try again";
				break;
				
			case Utilities.FAVORITE_LIST_ERROR:
				msg = "Sorry, your favorites cannot be loaded. Please check if you have any video in your favorites";
				break;
				
			case Utilities.TWITTER_ERR_MSG:
				msg = "Sorry this video cannot be shared at the moment, Please try again later";
				break;
				
			case Utilities.PLAYBACK_ERROR:
				msg="Sorry, this video cannot be played at the moment";
				break;
				
			default:
				msg = "An error has occoured. Please try again after some time";
				break;
		}
        // Unknown codes still produce a dialog with the default text, so callers never get a
        // silent failure.
        AlertDialog.Builder builder = new AlertDialog.Builder(screenObj);
        builder.setMessage(msg);  
        // Only the Ok button runs this listener. If the dialog is dismissed with back, no exit
        // happens even for STARTUP_CON_ERROR.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		// On a startup connection error the application has to exit
        		if(type==Utilities.STARTUP_CON_ERROR){
        			GlobalObject.exitApplication();
        			
        		}
        	}
        });
        AlertDialog dialogObj = builder.create();
        dialogObj.show();
	}
	
	/**
	 * Three choices: Cancel only logs, Ok exits through GlobalObject, and Browse hands control
	 * back to the caller through callback. callback may be null, in which case Browse just closes
	 * the dialog.
	 */
	public static void showExitPopup(Context activityObj, final AsyncTaskListner callback){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
		builder.setMessage("Are you sure you want to exit the app?");    
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		Utilities.logDebug("User cancelled ... Do nothing");
        	}
        });
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		GlobalObject.exitApplication(); 		 		
        	}
        });
		
		builder.setNeutralButton("Browse", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		if(callback!=null){
        			// EXIT_POPUP_CALLBACK tells the listener which event fired. All four other
        			// arguments are null because there is no data to pass.
        			callback.onTaskCompleted(DataManager.EXIT_POPUP_CALLBACK, null, null, null,null);
        		}
        	}
        });
		
		
		AlertDialog dialogObj = builder.create();
		dialogObj.show();
		// getButton returns null until the dialog has been shown, so these focus calls must come
		// after show(). Putting focus on Browse makes it the default pick for D-pad or remote
		// input.
		dialogObj.getButton(dialogObj.BUTTON_NEUTRAL).requestFocus();
		dialogObj.getButton(dialogObj.BUTTON_NEUTRAL).setSelected(true);
		
	}

	/**
	 * Shows msg under a fixed "Notification" title. Ok has an empty handler and only closes the
	 * dialog.
	 */
	public static void showMsg(String msg, Context activityObj){
		AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
		builder.setMessage(msg).setTitle("Notification");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        	
        	}
        });
        AlertDialog dialogObj = builder.create();
        dialogObj.show();
	}
	
	
	public static String getDeviceId(Context appctx){
		// Concatenating with "" turns a null ANDROID_ID into the four-character string "null"
		// instead of returning null.
		String deviceid = ""+Settings.Secure.getString(appctx.getContentResolver(),
                          Settings.Secure.ANDROID_ID);
		return deviceid;
	}
	
	public static String getMaufacturerString(Context appCtx){
		String mfg = Build.MANUFACTURER;
		return mfg;
	}
	
	/**
	 * Configures the ImageLoader singleton and returns that same instance, so every caller shares
	 * one cache.
	 */
	public static ImageLoader initImageLoader(Context ctx){
		// Create default options which will be used for every
		  //  displayImage(...) call if no options will be passed to this method

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0)
                .build();
		// RGB_565 in the options above uses 2 bytes per pixel instead of 4 for ARGB_8888. This
		// halves bitmap memory but drops transparency.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
		        .defaultDisplayImageOptions(defaultOptions)
		        .build();
		ImageLoader.getInstance().init(config); // Do it on Application start
		
		return ImageLoader.getInstance();
	}
	
	
	/*function to init the configuration for yumi ad integration*/
	public YumeInterface initYumeInst(Context ctx){
			// The shared instance from getYuMeInterface is bound to ctx, which must be an
			// Activity, and then initialised with sdkInit followed by sdkInitAd, in that order.
			YumeInterface mInst =  YumeInterface.getYuMeInterface();
			mInst.setPlayView((Activity) ctx);
			mInst.sdkInit();
			mInst.sdkInitAd();
			return mInst;
	}
	
	
	public static final int TYPE_TABLET = 0;
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_TV = 2;
	
	/**
	 * this function is used to check the type of device
	 */
	public int checkDeviceType(Context ctx){
		int devicetype;
		// screenLayout packs several fields into one int, so the size bits are masked out before
		// comparing.
		int scrLayout = ctx.getResources().getConfiguration().screenLayout;
		
		// SCREENLAYOUT_SIZE_LARGE and XLARGE both pass this test and give TYPE_TABLET. SMALL,
		// NORMAL and UNDEFINED give TYPE_PHONE, so TYPE_TV is never returned.
		if((scrLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
			Utilities.logDebug("Utilities: checkDeviceType(): Device is an Android TABLET.");
			devicetype = Utilities.TYPE_TABLET;
		}

		else{
			Utilities.logDebug("Utilities: checkDeviceType(): Device is an Android PHONE.");
			devicetype =  Utilities.TYPE_PHONE;
		}
		
		return devicetype;
	
	}
	
	
	/**
	 * This function logs the device display resolution, swapping width and height
	 * when the display is in landscape orientation.
	 */
	
	public void getDeviceDisplayResolution(Context ctx){
		
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int DISPLAY_SCREEN_WIDTH = display.getWidth();
		int DISPLAY_SCREEN_HEIGHT= display.getHeight();	
		
		
		// Only the four Surface rotation constants are handled. For ROTATION_0 and ROTATION_180
		// the sizes are reported as read.
		int currRotation = display.getRotation(); 
		   if(currRotation == Surface.ROTATION_0 || currRotation == Surface.ROTATION_180)	{
				logDebug("Utilities: getDeviceDisplayResolution():  Current Display Orientation: PORTRAIT");
			
		   }
		   
		   
		   else if(currRotation == Surface.ROTATION_90 || currRotation == Surface.ROTATION_270){
			    logDebug("Utilities: getDeviceDisplayResolution(): Current Display Orientation: LANDSCAPE");
			   
			    // Width and height are swapped for landscape. For example, a display that reads
			    // 1280 by 720 while rotated 90 degrees is reported as width 720 and height 1280.
			    DISPLAY_SCREEN_WIDTH = display.getHeight();
				DISPLAY_SCREEN_HEIGHT= display.getWidth();
			   
		   }
		   
		    logDebug("Utilities: getDeviceDisplayResolution(): Device Resolution: Width: " +  DISPLAY_SCREEN_WIDTH + ", Height: " + DISPLAY_SCREEN_HEIGHT); 	

		
	}
	
	/**
	 * This function is to get the width of the device display
	 */
	
	public static int getScreenWidth(Context ctx){
		// widthPixels comes from a fresh DisplayMetrics filled from the default display in its
		// current orientation, so the value changes when the device rotates.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		logDebug("Utilites: getScreenWidth: Screen Width: " + metrics.widthPixels);
		return metrics.widthPixels;
	}
	
	/**
	 * This function is to get the height of the device display
	 */
	public static int getScreenHeight(Context ctx){
		
		// Same lookup as getScreenWidth but returns heightPixels, which likewise follows the
		// current orientation.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		logDebug("Utilites: getScreenWidth: Screen Height: " + metrics.heightPixels);
		return metrics.heightPixels;
	}
	
	
	/**
	 * This function is used to handle the user login feature: it returns the login
	 * dialog for a guest and the logout dialog for a logged in user
	 */
	
	public static AlertDialog.Builder handleLoginFeature(Context ctx, AsyncTaskListner callback){
		
		// A uid of 0 means no user is logged in, so the guest gets the login form. Any other uid
		// gets the logout confirmation.
		if(GlobalObject.uid==0 ) {
			// Dispaly the login dialog
	    	return createLoginDialog(ctx,callback);
	    }
		else {
			
			return createLogoutDialog(ctx, callback);
		}
	}
	
	public static AlertDialog.Builder createLoginDialog(final Context ctx,final AsyncTaskListner callback){
		
		logDebug("Utilities: createLoginDialog() called");
		LayoutInflater factory = LayoutInflater.from(ctx);
		// Inflated with no parent view because the dialog hosts it through setView.
		final View textEntryView = factory.inflate(R.layout.login_dialog, null);

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("Login");
		dialog.setView(textEntryView);
		dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logDebug("Utilities: createLoginDialog(): User pressed ok button");
				
				// The fields are read when the button is pressed, not when the dialog is built, so
				// they hold whatever the user typed.
				EditText username = (EditText) textEntryView.findViewById(R.id.username_edit);
				EditText password = (EditText) textEntryView.findViewById(R.id.password_edit);
				
				String uname = username.getText().toString();
				String pwd = password.getText().toString();
				
				// Both fields must be non-empty. A value made only of spaces still counts as
				// filled.
				if (uname.length()!=0 && pwd.length()!=0){
					GlobalObject.uname = uname;
					logDebug("Test: Utiltiies 1:  Updatin gusername: "+GlobalObject.uname);
					String url = GlobalObject.LOGIN_URL+GlobalObject.deviceId;
					String postStr = "";
					try {
						  // Builds a form body such as user=kid+one&pass=... for the user name
						  // "kid one", because URLEncoder encodes a space as a plus sign.
						  postStr = URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
						  postStr += "&"+ URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					//Send the url and parameters to server to authenticate login
					Utilities.showProgressDialog("", "Please Wait", ctx);
					// The answer reaches callback tagged LOGIN_DATA. The progress dialog opened
					// above stays up until closeProgressDialog runs.
					GlobalObject.dataManagerObj.getDataFromPost(url, postStr, DataManager.LOGIN_DATA, callback);
				}
				
				else{
					// An empty field also resets the stored name to "Guest", even if a name was
					// set earlier.
					GlobalObject.uname = "Guest"; // Setting the default username as guest
					Utilities.showErrorMsg(Utilities.EMPTY_LOGIN_ERROR, ctx); // Show error message
				}
			}
		});
		
		// Cancel has an empty handler; the AlertDialog button closes the dialog by itself.
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		dialog.create();
		return dialog;
	}
	
	
	
	public static AlertDialog.Builder createLogoutDialog(final Context ctx, final AsyncTaskListner callback){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("Logout");
		dialog.setMessage("Are you sure you want to logout?");
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	//Make call to logout service sending the session keys
		        	logDebug("Utilities: createLoginDialog(): User pressed ok button");
					// The device id, session id and uid are sent as query parameters on a GET
					// through getData, and the answer is tagged LOGOUT_DATA.
					String url = GlobalObject.LOGOUT_URL + GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId+"&uid="+GlobalObject.uid;
					Utilities.showProgressDialog("", "Please Wait", ctx);
					GlobalObject.dataManagerObj.getData(url, DataManager.LOGOUT_DATA, callback);	
					
		        }
		});
		
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		       
		        }
		});
		
		return dialog;
	}
	
	
	/**
	 * This function is to handle the user registration functionality
	 */
	
	public static AlertDialog.Builder handleRegistrationFeature(final Context ctx, final AsyncTaskListner callback){
		LayoutInflater factory = LayoutInflater.from(ctx);
		final View textEntryView = factory.inflate(R.layout.registration_dialog, null);

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("Register");
		dialog.setView(textEntryView);
		dialog.setPositiveButton("Register", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logDebug("Utilities: handleRegistrationFeature(): User pressed ok button");
				
				EditText username = (EditText) textEntryView.findViewById(R.id.username_edit);
				EditText password = (EditText) textEntryView.findViewById(R.id.password_edit);
				EditText email = (EditText) textEntryView.findViewById(R.id.email_edit);
				
				String uname = username.getText().toString();
				String pwd = password.getText().toString();
				String emailid = email.getText().toString();
				
				// All three fields must be filled before the email format is checked.
				if (uname.length()!=0 && pwd.length()!=0 && emailid.length()!=0){
					// The name is stored before the email check, so an invalid email still leaves
					// GlobalObject.uname set to the typed name.
					GlobalObject.uname = uname;
					logDebug("Test: Utiltiies 1:  Registration gusername: "+GlobalObject.uname);
					//Now need to vfy the email address
					if(!validateEmail(emailid)){
						showErrorMsg(Utilities.EMAIL_VALIDATION_ERROR, ctx);
						
					}
					else {
					//Send the url and parameters to server to perform registration
					String url = GlobalObject.REGISTER_URL + GlobalObject.deviceId;
					
					String postStr = "";
					try {
						  // The field names here are username, password and emailid, which differ
						  // from the user and pass names used by the login request.
						  postStr = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
						  postStr += "&"+ URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");
						  postStr += "&"+ URLEncoder.encode("emailid", "UTF-8") + "=" + URLEncoder.encode(emailid, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					Utilities.showProgressDialog("", "Please Wait", ctx);
					// The answer reaches callback tagged REGISTER_DATA, and the progress dialog
					// stays up until it is closed elsewhere.
					GlobalObject.dataManagerObj.getDataFromPost(url, postStr, DataManager.REGISTER_DATA, callback);
					
					}
					
				}
					
				
				else{
					GlobalObject.uname = "Guest"; // Setting the default username as guest
					Utilities.showErrorMsg(Utilities.EMPTY_LOGIN_ERROR, ctx); // Show error message
				}
			}
		});
		
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		dialog.create();
		return dialog;
	}
	
	/**
	 * This function is used to validate the email address
	 */
	
	public static boolean validateEmail(String emailvar){
		
		// The local part is letters, digits, _, - or +, followed by optional dot-separated groups
		// without +. The domain after @ is one label, optional dot-separated alphanumeric labels,
		// and a final label of at least two letters. A domain with no dot, or whose last label is
		// a single letter, fails.
		String regexp = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pat = Pattern.compile(regexp);
        Matcher mat = pat.matcher(emailvar);
        // matches() tests the whole string, which is redundant with the ^ and $ anchors in the
        // pattern.
        if (mat.matches()) {
           return true;
        }
        else {
          return false;
        }
        	
		
	}
	
	public static void initNotificationService(Context ctx){
	  
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The alarm is due notificationInterval hours from now. For example, a call at 21:00 with
		// an interval of 6 sets it for 03:00 the next day.
		calendar.add(Calendar.HOUR_OF_DAY, GlobalObject.notificationInterval);
		Context context = ctx.getApplicationContext();
		((ContextWrapper)ctx).getBaseContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int scheduledNotificationID = (int)System.currentTimeMillis();
		Intent intent = new Intent(ctx, NotificationService.class);
		// Request code 0 and an Intent that is the same on every call give the same PendingIntent
		// each time. AlarmManager.set then replaces any earlier alarm, so only one is pending.
		PendingIntent pendingIntent = PendingIntent.getService(ctx.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // A one-shot alarm; RTC_WAKEUP uses wall-clock time and wakes the device to start
	    // NotificationService.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	public static boolean isNetworkConnected(Context context){
		logDebug("Utilities: isNetworkConnected() called");
		 boolean res = false;
		 
		try{			 
			// Any exception, such as a missing network-state permission, is printed and the method
			// returns false.
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // The result is true only when an active network exists and reports itself connected.
	        // No active network, or one that is not connected, both give false.
	        if (connMgr.getActiveNetworkInfo() != null) {
	        	if(!connMgr.getActiveNetworkInfo().isConnected()){
	        		logDebug("Utilities: isNetworkConnected: network not conencted so exiting");
	        		
	        	}
	        	else {
	        		res = true;
	        	}
	        }
	        else{
	        	logDebug("Utilities: isNetworkConnected: no active network so exiting");
	        	
	        }
		}
		catch(Exception e){
			e.printStackTrace();
			
		}

	        return res;
	 }
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * 
	 * **/
	public static String milliSecondsToTimer(long milliseconds){
       String finalTimerString = "";
       String secondsString = "";
 
       // Convert total duration into time
          int hours = (int)( milliseconds / (1000*60*60));
          // Worked example: 3789000 ms gives 1 hour, 3789000 % 3600000 = 189000 gives 3 minutes,
          // and 189000 % 60000 = 9000 gives 9 seconds, so the result is "1:03:09".
          int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
          int seconds = (int) ((milliseconds % (1000*60*60) % (1000*60)) / 1000);
          // Add hours if there
          if(hours > 0){
              // The hour part appears only when it is above zero. 65000 ms has none and becomes
              // "1:05", with minutes left unpadded.
              finalTimerString = hours + ":";
          }
 
          // Prepending 0 to seconds if it is one digit
          if(seconds < 10){
              secondsString = "0" + seconds;
          }else{
              secondsString = "" + seconds;}
 
          // Minutes after an hour get two digits, as in 1:05:09.
          finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;
 
          // return timer string
          return finalTimerString;
    }
	
	public static int getProgressPercentage(long currentDuration, long totalDuration){
        // The result is cut toward zero by intValue, so 1 of 3 seconds gives 33. A currentDuration
        // past totalDuration gives values above 100.
        Double percentage = (double) 0;
 
        // Both durations are cut to whole seconds first; a totalDuration under 1000 ms gives
        // totalSeconds 0, and then the progress is 0. Example: 45500 of 90000 ms is 45 of 90 s,
        // which gives 50.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
 
        // calculating percentage
        if (totalSeconds > 0)
            percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
 }
	
	public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling. For example, progress 50 of 90500 ms
        // becomes 50 / 100 * 90 = 45 s, and the method returns 45000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
	
	/**
	 * A timer that posts itself to the main thread and, once due, calls callback. It fires once
	 * per start or reset and does not repeat on its own.
	 */
	public static class SetTimeout extends Handler implements Runnable{

	    private SettimeoutListener callback;
	    private long ms;
	    private String imgUrl = "";
	    private ImageView imgViewHolder = null;
	    private long startTime = 0;

	    public SetTimeout(long milliseconds, SettimeoutListener callbackObj){
	        // Bound to the main looper, so run and the listener calls always happen on the UI
	        // thread, whichever thread created the object.
	        super(Looper.getMainLooper());
	        this.callback = callbackObj;
	        this.ms = milliseconds;
	        this.startTime = System.currentTimeMillis();
	        // Scheduling starts in the constructor, so building the object starts the countdown.
	        this.postDelayed(this, milliseconds);
	    }
	    
	    /**
	     * The image variant carries a URL and view that are passed back through onTimeOut(imgUrl,
	     * imgViewHolder) when the timer fires.
	     */
	    public SetTimeout(long milliseconds, SettimeoutListener callbackObj, String url, ImageView imgHolder){
	        super(Looper.getMainLooper());
	        this.callback = callbackObj;
	        this.imgUrl = url;
	        this.imgViewHolder = imgHolder;
	        this.ms = milliseconds;
	        this.startTime = System.currentTimeMillis();
	        this.postDelayed(this, milliseconds);
	    }

	    public void clearTimeOut(){
	        // A null token removes every pending post of this handler, which cancels the scheduled
	        // run.
	        this.removeCallbacksAndMessages(null);
	    }
	    
	    public void reset(){
	    	logDebug("Test: resetting interval");
	    	// Pending runs are removed before the new post, so only one is queued. startTime is
	    	// refreshed so the elapsed check in run measures from this reset.
	    	this.removeCallbacksAndMessages(null);
	    	this.startTime = System.currentTimeMillis();
	    	this.postDelayed(this, ms);
	    	logDebug("Test: resetting interval ms: "+this.ms+ " start time: "+ startTime);
	    }
	    public void run() {

	    	logDebug("Test: run(): ms: "+this.ms+ " start time: "+ startTime+" curtime: "+System.currentTimeMillis());
	    	long elapsed = System.currentTimeMillis() - this.startTime;
	    	// The listener fires only if at least ms of wall-clock time have passed since the last
	    	// start or reset. Otherwise this run does nothing and nothing is rescheduled.
	    	if(elapsed>=ms){
	    		logDebug("Test: run(): true");
	    		// A non-null image view selects the two-argument callback; otherwise the
	    		// no-argument onTimeOut is called.
	    		if(imgViewHolder!=null){
		        	callback.onTimeOut(imgUrl, imgViewHolder);
		        }
		        else{
		        	callback.onTimeOut();
		        }
	        }
	        else{
	        	logDebug("Test: Interval not timeout yet");
	        }
	    }

	}
	
}
