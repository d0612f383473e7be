/*
 * Stand-in for the ad SDK (outside code that can't be had here): the kind of an ad's base asset.
 */
package com.calrefen.android.sdk;

public enum YuMeAssetType {
	IMAGE, VIDEO
}
