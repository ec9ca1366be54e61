/*
 * Answers the home screen's questions about network state by reading system services through
 * ServiceLocator's system info provider, and looks up saved Wi-Fi scan and speed records through
 * its DAO and helper. registerStateReceiver builds one receiver for the given broadcast actions,
 * and that receiver asks the presenter to refresh on each broadcast. The caller keeps the returned
 * receiver and later passes it to unregisterStateReceiver. The other methods hold no state and
 * simply query on each call.
 */
package com.jb.networkmaster.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ServiceLocator;

public class NetworkStatusProvider implements HomeContracts.NetworkInfoProvider {

    @Override
    public BroadcastReceiver registerStateReceiver(List<String> actions,
                                                   final HomeContracts.HomePresenter presenter) {
        // Returns null without registering when there is nothing to listen for or no one to
        // notify; unregisterStateReceiver accepts that null and does nothing.
        if (presenter == null || actions == null || actions.size() <= 0)
            return null;
        // 注册需要监听的网络状态广播。
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logs the extras' key set, or "null" when there are no extras, then the whole
                // intent, before refreshing.
                Logger.debug(
                        "MainSupport",
                        String.valueOf(intent.getExtras() != null ? intent.getExtras().keySet() : null));
                Logger.debug(
                        "MainSupport",
                        intent.toString());
                // Every matching broadcast triggers a full refresh; nothing from the intent is
                // passed to the presenter.
                presenter.refreshStatus();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions)
            intentFilter.addAction(action);
        // Registration goes through the system info provider, so unregistering must use that same
        // provider with the returned receiver.
        ServiceLocator.getInstance().getSystemInfoProvider().registerReceiver(
                broadcastReceiver, intentFilter);
        return broadcastReceiver;
    }

    @Override
    public void unregisterStateReceiver(BroadcastReceiver receiver) {
        if (receiver != null)
            ServiceLocator.getInstance().getSystemInfoProvider().unregisterReceiver(receiver);
    }

    @Override
    public boolean isWifiConnected() {
        WifiManager wifiManager =
                ServiceLocator.getInstance().getSystemInfoProvider().getWifiManager();
        ConnectivityManager connectivityManager =
                ServiceLocator.getInstance().getSystemInfoProvider().getConnectivityManager();
        // A missing Wi-Fi or connectivity service gives false instead of throwing.
        if (wifiManager == null || connectivityManager == null)
            return false;
        NetworkInfo activeNetInfo =
                connectivityManager.getActiveNetworkInfo();
        // All three must hold: Wi-Fi is enabled, some network is active, and that active network
        // is of Wi-Fi type; for example, Wi-Fi switched on while mobile data is the active network
        // gives false.
        return wifiManager.isWifiEnabled()
                && activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean hasSimCard() {
        TelephonyManager telephonyManager =
                ServiceLocator.getInstance().getSystemInfoProvider().getTelephonyManager();
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
        return telephonyManager != null
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public WifiInfo getWifiInfo() {
        return ServiceLocator.getInstance().getSystemInfoProvider().getWifiManager().getConnectionInfo();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return ServiceLocator.getInstance().getSystemInfoProvider().getConnectivityManager().getActiveNetworkInfo();
    }

    @Override
    public String getNetworkGeneration(int networkType) {
        return DeviceUtils.getNetworkTypeName(networkType);
    }

    @Override
    public String getSubscriberId() {
        TelephonyManager telephonyManager =
                ServiceLocator.getInstance().getSystemInfoProvider().getTelephonyManager();
        // Prefers the line number; falls back to the package name when it is null or empty, the
        // key the mobile speed test saves its result under.
        String lineNumber = telephonyManager.getLine1Number();
        if (!TextUtils.isEmpty(lineNumber))
            return lineNumber;
        return "com.jb.networkmaster";
    }

    @Override
    public ConnectionRecord getWifiSafetyRecord(String bssid) {
        // Looks up the stored scan result for this access point's BSSID in the Wi-Fi scan DAO.
        return ServiceLocator.getInstance().getWifiScanDao().loadScanResult(bssid);
    }

    @Override
    public AppTrafficSnapshot getSpeedRecord(String key) {
        // Reads the saved traffic snapshot for key from the location helper; the key is passed
        // through unchanged.
        return ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(key);
    }
}
