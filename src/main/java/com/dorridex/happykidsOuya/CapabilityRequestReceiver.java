/*
 * Answers each received broadcast by having GlobalObject.BroadcastCapabilities send the capability
 * intent from the receiving context.
 */
package com.dorridex.happykidsOuya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CapabilityRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		GlobalObject.BroadcastCapabilities(context);
    }
}
