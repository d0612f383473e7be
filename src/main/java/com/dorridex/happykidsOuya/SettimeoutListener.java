/*
 * Callback interface with two timeout notifications, one taking a URL and an image view.
 */
package com.dorridex.happykidsOuya;

import android.widget.ImageView;

public interface SettimeoutListener {
	public void onTimeOut(String url,ImageView imageView);
	public void onTimeOut();
}
