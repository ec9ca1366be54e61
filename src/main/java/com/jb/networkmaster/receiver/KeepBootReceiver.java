/*
 * Receives the broadcasts it is registered for and ignores them, because onReceive has no body.
 */
package com.jb.networkmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepBootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
