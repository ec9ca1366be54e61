/*
 * Forwards every received broadcast, whatever its action or extras, to the network monitor
 * singleton's refreshNetworkType.
 */
package com.jb.networkmaster.function.flowmanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkMonitor;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkMonitor.getInstance().refreshNetworkType();
	}
}
