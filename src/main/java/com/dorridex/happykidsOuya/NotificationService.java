/*
 * Each start command takes a partial wake lock and asks the data manager for a notification, with
 * the service itself as listener. When the reply arrives, the icon image is loaded first if the
 * reply names one, and then a notification is posted that opens MediaPlayerActivity. Posting, a
 * failed icon load or an empty reply each end the service with stopSelf, and onDestroy then
 * releases the wake lock.
 */
package com.dorridex.happykidsOuya;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Notification;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;

public class NotificationService extends Service implements AsyncTaskListner {

	/**
	 * Set to this in onCreate; it serves as the Context for building notifications and as the
	 * listener passed to the data manager.
	 */
	private Context parentClass = null;
	private PowerManager.WakeLock mWakeLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		parentClass = this;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// If the process is killed after this returns, the system does not recreate the service
		// until another explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This assumes handleIntent has run; a new lock is created for every start command, and
		// handleIntent releases the one before it, so only the latest is still held here.
		mWakeLock.release();
	}

	private void handleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The earlier lock is released before being replaced, so a second start command does not
		// leave its lock held with no reference to it.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"Notification Sevice");
		/* Acquire the lock */
		mWakeLock.acquire();

		/* Call dataManager to get data from server */
		GlobalObject.dataManagerObj.getData(GlobalObject.NOTIFICATION_URL ,
				DataManager.NOTIFICATION, (AsyncTaskListner) parentClass);
	}

	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj,
			ViewGroup parernt, Map args) {
		Utilities.logDebug("TimeAlarm: Task completed called");
		// An empty reply ends the service without posting anything.
		if (data != null) {
			Utilities.logDebug("TimeAlarm: Response recived");
			switch (rspType) {
			case DataManager.NOTIFICATION:
				final Object_Notification obj = (Object_Notification) data;
				// An empty icon URL posts a text-only notification right away; otherwise posting
				// waits until the image has loaded, and if loading fails nothing is posted and the
				// service stops.
				if (!"".equals(obj.iconUrl)) {
					// The loader is created here if it is still null, so the service can run
					// without the activity having set it up.
					if (GlobalObject.imageLoader == null) {
						GlobalObject.imageLoader = Utilities
								.initImageLoader(parentClass);
					}
					GlobalObject.imageLoader.loadImage(obj.iconUrl,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap bmp) {
									Utilities
											.logDebug("TimeAlarm: image recieved");
									pushNotification(bmp, obj.msg);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									stopSelf();
								}
							});
				} else
					pushNotification(null, obj.msg);
				break;
			}
		} else
			stopSelf();
	}

	void pushNotification(Bitmap icon, String msg) {
		Utilities.logDebug("TimeAlarm: push notification calld with msg: " + msg);
		Context ctx = parentClass;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setAutoCancel(true)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(GlobalObject.appTitle)
				.setContentText(msg);
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(msg);
		bigText.setBigContentTitle(GlobalObject.appTitle);
		mBuilder.setStyle(bigText);
		if (icon != null)
			mBuilder.setLargeIcon(icon);

		// This intent carries no contentID extra, so MediaPlayerActivity.onCreate fetches the root
		// categories and the home grid opens.
		Intent resultIntent = new Intent(ctx, MediaPlayerActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(MediaPlayerActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means later notifications reuse this one
		// PendingIntent and update it.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Because the id is fixed at 0, each new notification replaces the one before it instead
		// of being added next to it.
		mNotificationManager.notify(0, mBuilder.build());
		stopSelf();
	}
}
