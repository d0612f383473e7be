package com.dorridex.datamanager;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Receives the result of a DataManager request on the UI thread; rspType is the request type
 * constant, and data is null when the request failed.
 */
public interface AsyncTaskListner {
	/**
	 * Ad completion calls this with every argument after rspType set to null.
	 */
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args);
}
