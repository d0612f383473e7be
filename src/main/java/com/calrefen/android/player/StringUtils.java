package com.calrefen.android.player;

/**
 * Helpers for the urls of overlay images.
 */
final class StringUtils {

	/** The file name at the end of a url, for log lines. */
	static String getDisplayName(String url) {
		if (url == null) {
			return "";
		}
		// With no slash the whole url comes back; a trailing slash gives "". For example,
		// ".../img/a.png" gives "a.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** True for a file path or a file: url. */
	static boolean isLocalPath(String url) {
		return url != null && (url.startsWith("/") || url.startsWith("file:"));
	}

	/** The file path a local url names. */
	static String getLocalPath(String url) {
		return url.startsWith("file://") ? url.substring(7) : url.startsWith("file:") ? url.substring(5) : url;
	}
}
