/*
 * Supplies the detector's platform needs from application-wide singletons. These are the
 * application context, the current Wi-Fi connection info, connection and security state, a speed
 * tester, and storage for connection and speed records.
 */
package com.jb.networkmaster.wifidetect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.wifidetect.WifiDetectContracts.WifiDetectHost;

import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;
import unnamed.ServiceLocator;
import unnamed.SpeedTester;
import unnamed.WifiSecurityDetector;

public class WifiDetectHostImpl implements WifiDetectHost {

    @Override
    public Handler createHandler() {
        // The handler is bound to the main looper, so the detector's delayed steps run on the main
        // thread.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo getWifiInfo() {
        return ServiceLocator.getInstance().getSystemInfoProvider().getWifiManager().getConnectionInfo();
    }

    @Override
    public boolean isNetworkConnected() {
        return WifiSecurityDetector.getInstance().isWifiConnected();
    }

    @Override
    public int getSecurityType() {
        return WifiSecurityDetector.getInstance().getWifiSecurityType();
    }

    @Override
    public SpeedTester createProbe(SpeedTester.SpeedTestCallback cb) {
        // A null callback yields no tester.
        return cb != null ? SpeedTester.newInstance(cb) : null;
    }

    @Override
    public void logConnection(String bssid, String ssid, int securityType) {
        ConnectionRecord bean = new ConnectionRecord();
        // Each call stores a new record stamped with the current time, with the BSSID in detail
        // and the SSID in name.
        bean.timestamp = System.currentTimeMillis();
        bean.detail = bssid;
        bean.type = securityType;
        bean.name = ssid;

        ServiceLocator.getInstance().getWifiScanDao().saveScanResult(bean);
    }

    @Override
    public void logSpeed(String bssid, long speed) {
    	AppTrafficSnapshot snapshot = new AppTrafficSnapshot();
        snapshot.speed = speed;
        snapshot.key = bssid;
        // Speed is stored keyed by BSSID, together with the time it was saved.
        snapshot.savedTime = System.currentTimeMillis();

        ServiceLocator.getInstance().getLocationHelper().insert(snapshot);
    }

	@Override
	public Context getContext() {
		return TheApplication.getInstance();
	}
}
