/*
 * Splits a Wi-Fi check into three roles. The detector is driven by start, advance and stop and
 * sums up the run in getResult. It gets Wi-Fi details, a handler and its speed tester through the
 * host, and reports each outcome to the callback as soon as it is found.
 */
package com.jb.networkmaster.wifidetect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import unnamed.SpeedTester;

public class WifiDetectContracts {
    interface WifiDetectCallback {
        void setAllPassed(boolean passed);
        void setInternetReachable(boolean reachable);
        void setNoPortal(boolean noPortal);
        void setConnected(boolean connected);
        void setSpeed(long speed);
        void setFinalSpeed(long speed);
        void setSecurityType(int type);
        void setSecure(boolean secure);
    }

    interface WifiDetectHost {
        Context getContext();

        Handler createHandler();

        WifiInfo getWifiInfo();

        boolean isNetworkConnected();

        int getSecurityType();

        /**
         * The presenter passes itself as cb, so progress, results and failures from the tester
         * come back to it.
         */
        SpeedTester createProbe(SpeedTester.SpeedTestCallback cb);

        void logConnection(String bssid, String ssid, int securityType);

        void logSpeed(String bssid, long speed);
    }

    interface WifiDetector {
        boolean start(WifiDetectCallback callback, WifiDetectHost host);

        boolean advance();

        void stop();

        WiFiScanResultBean getResult();
    }
}
