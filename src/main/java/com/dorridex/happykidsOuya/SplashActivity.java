/*
 * Shows the splash layout while the root category data loads, then starts MediaPlayerActivity with
 * that data and finishes itself. If the load returns null, a startup connection error is shown and
 * the splash stays.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;

import java.util.ArrayList;
import java.util.Map;

public class SplashActivity extends Activity implements AsyncTaskListner {
	ImageView mImageViewLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// With an empty deviceId, the id from Utilities.getDeviceId is appended to MAIN_URL before
		// the first request.
		if (GlobalObject.deviceId.length() == 0)
			GlobalObject.MAIN_URL = GlobalObject.MAIN_URL
					+ Utilities.getDeviceId(this);
		GlobalObject.dataManagerObj.getData("",
				DataManager.ROOT_CATEGORY_DATA, this);

	}

	@Override
	public void onTaskCompleted(int rspType, Object rsp, Object viewObj,
			ViewGroup parernt, Map args) {
		if (rsp == null) {
			Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, this);
		} else {
			Intent intent = new Intent(SplashActivity.this,
					MediaPlayerActivity.class);
			// The list goes in as a Serializable extra, alongside isLaunch set to true.
			intent.putExtra("rootData", (ArrayList) rsp);
			intent.putExtra("isLaunch", true);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so going back from the player does
			// not return here.
			finish();
		}

	}

}
