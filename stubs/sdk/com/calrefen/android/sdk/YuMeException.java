/*
 * Stand-in for the ad SDK (outside code that can't be had here): the error its calls throw.
 */
package com.calrefen.android.sdk;

public class YuMeException extends Exception {
	public YuMeException(String message) {
		super(message);
	}
}
