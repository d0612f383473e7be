package com.calrefen.android.player;

import android.util.Log;

/**
 * The player's log, written to the platform log under one tag.
 */
final class Logger {
	private static final String TAG = "AdPlayer";
	private static Logger instance;

	/**
	 * Synchronized so that every thread gets the same instance.
	 */
	static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	void info(String msg) {
		Log.i(TAG, msg);
	}

	void error(String msg) {
		Log.e(TAG, msg);
	}

	void debug(String msg) {
		Log.d(TAG, msg);
	}

	void logException(Exception e, String msg) {
		// The exception goes along, so its stack trace reaches the log.
		Log.e(TAG, msg, e);
	}
}
