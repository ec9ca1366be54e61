/*
 * Declares the three roles of the home screen: a view that renders Wi-Fi, mobile or no-connection
 * status and opens other screens, a presenter that the view forwards lifecycle and tap events to,
 * and a provider that the presenter queries for connectivity, SIM and stored record data.
 */
package com.jb.networkmaster.homepage;

import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.util.List;

import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;

public class HomeContracts {

    public interface HomeView {

        void showWifiStatus(String wifiName, ConnectionRecord safetyRecord, AppTrafficSnapshot speedRecord);

        void showMobileStatus(String generation, AppTrafficSnapshot speedRecord);

        void showNoConnection();

        void openWifiSettings();

        void openMobileDetect();

        void openWifiDetect();

        void openFlowManagement();

        void openLoadingSpeed();

        void showNoSimTip();

        void showNoConnectionTip();

        void showMobileSpeedDialog();
    }

    public interface HomePresenter {
        boolean startMonitoring();

        void stopMonitoring();

        void refreshStatus();

        void setSpeedTestConsent(boolean agreed);

        void onBallClicked();

        void onTrafficClicked();

        void onBoostClicked();

        int getNetworkState();
    }

    public interface NetworkInfoProvider {
        /**
         * Returns the receiver it registered for the given actions; the caller keeps it and later
         * passes that same object to unregisterStateReceiver.
         */
        BroadcastReceiver registerStateReceiver(List<String> actions, HomePresenter presenter);

        void unregisterStateReceiver(BroadcastReceiver receiver);

        boolean isWifiConnected();

        WifiInfo getWifiInfo();

        NetworkInfo getActiveNetworkInfo();

        boolean hasSimCard();

        ConnectionRecord getWifiSafetyRecord(String macAddress);

        String getNetworkGeneration(int networkType);

        String getSubscriberId();

        AppTrafficSnapshot getSpeedRecord(String key);
    }

}
