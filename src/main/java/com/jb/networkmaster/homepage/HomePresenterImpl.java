/*
 * Decides which of three statuses the home view shows (Wi-Fi, mobile or none) from what the
 * provider reports, and routes taps on the home view to screens by the last status computed.
 * startMonitoring refreshes once and then registers a receiver for Wi-Fi and connectivity changes,
 * and stopMonitoring unregisters it, so the two are called in pairs, as the activity does in
 * onResume and onPause. refreshStatus stores the chosen state in networkState, which
 * onBallClicked, onBoostClicked and getNetworkState read later. Stored Wi-Fi safety and speed
 * records are shown only while no older than one day.
 */
package com.jb.networkmaster.homepage;

import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;

public class HomePresenterImpl implements HomeContracts.HomePresenter {

    // network states
    private static final int WIFI_CONNECTED = 1;
    private static final int MOBILE_4G = 2;
    private static final int MOBILE_3G = 3;
    private static final int MOBILE_2G = 4;
    private static final int NO_CONNECTION = 5;

    // records older than one day, or dated in the future, are ignored
    private static final long STALE_THRESHOLD = 86400000L;

    private HomeContracts.HomeView view;
    private HomeContracts.NetworkInfoProvider networkInfoProvider;

    protected BroadcastReceiver stateReceiver;

    /**
     * Stays 0 until refreshStatus runs; 0 matches no case in onBallClicked, and since it is not
     * NO_CONNECTION, onBoostClicked still opens the speed screen then.
     */
    protected int networkState;

    public HomePresenterImpl(HomeContracts.HomeView homeView,
                             HomeContracts.NetworkInfoProvider networkInfoProvider) {
        this.view = homeView;
        this.networkInfoProvider = networkInfoProvider;
    }

    @Override
    public boolean startMonitoring() {
        // Without a view or provider nothing is refreshed or registered and false is returned; the
        // activity does not use the result.
        if (this.view == null || networkInfoProvider == null) {
            return false;
        }
        // Refreshing first makes the view show the current state at once instead of waiting for
        // the first broadcast.
        this.refreshStatus();
        ArrayList<String> actions = new ArrayList<>();
        actions.add(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        actions.add(ConnectivityManager.CONNECTIVITY_ACTION);

        stateReceiver = this.networkInfoProvider.registerStateReceiver(actions, this);

        return true;
    }

    @Override
    public void stopMonitoring() {
        // stateReceiver is nulled after unregistering, so a second call, as onDestroy makes after
        // onPause, does nothing.
        if (this.networkInfoProvider != null && stateReceiver != null) {
            this.networkInfoProvider.unregisterStateReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public void refreshStatus() {

        if (this.networkInfoProvider == null || this.view == null) {
            return;
        }

        boolean isWifiConnected = this.networkInfoProvider.isWifiConnected();
        WifiInfo wifiInfo = this.networkInfoProvider.getWifiInfo();
        NetworkInfo activeNetworkInfo = this.networkInfoProvider.getActiveNetworkInfo();

        if (isWifiConnected) {

            networkState = WIFI_CONNECTED;
            // SSIDs can come wrapped in double quotes, which are stripped; an empty SSID becomes
            // null so the view falls back to its unknown label.
            String ssidName = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssidName)) {
                ssidName = ssidName.replace("\"", "");
            } else {
                ssidName = null;
            }

            // On Wi-Fi the network's BSSID is the lookup key for stored records. On mobile the
            // subscriber id is used instead.
            String mac = wifiInfo.getBSSID();

            ConnectionRecord safetyRecord = this.networkInfoProvider.getWifiSafetyRecord(mac);
            if (safetyRecord != null) {
                long timestamp = safetyRecord.timestamp;
                // Example: a record stamped 25 hours ago gives a difference of 90,000,000 ms,
                // above the 86,400,000 ms threshold, so it is dropped and the view shows its
                // placeholder instead.
                if (timestamp > System.currentTimeMillis() ||
                        System.currentTimeMillis() - timestamp > STALE_THRESHOLD) {
                    safetyRecord = null;
                }
            }

            AppTrafficSnapshot speedRecord = this.networkInfoProvider.getSpeedRecord(mac);
            if (speedRecord != null && (speedRecord.savedTime > System.currentTimeMillis() ||
                    System.currentTimeMillis() - speedRecord.savedTime > STALE_THRESHOLD)) {
                speedRecord = null;
            }

            this.view.showWifiStatus(ssidName, safetyRecord, speedRecord);
        } else if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkType = activeNetworkInfo.getSubtype();
            String generation = this.networkInfoProvider.getNetworkGeneration(networkType);

            // Any generation other than 2G, 3G or 4G is counted as MOBILE_2G for networkState,
            // while the view still receives the original string.
            switch (generation) {
                case "2G":
                    this.networkState = MOBILE_2G;
                    break;
                case "3G":
                    this.networkState = MOBILE_3G;
                    break;
                case "4G":
                    this.networkState = MOBILE_4G;
                    break;
                default:
                    this.networkState = MOBILE_2G;
                    break;
            }

            String subscriberId = this.networkInfoProvider.getSubscriberId();
            AppTrafficSnapshot speedRecord = this.networkInfoProvider.getSpeedRecord(subscriberId);
            if (speedRecord != null && (speedRecord.savedTime > System.currentTimeMillis() ||
                    System.currentTimeMillis() - speedRecord.savedTime > STALE_THRESHOLD)) {
                speedRecord = null;
            }

            this.view.showMobileStatus(generation, speedRecord);
        } else {
            // Reached when there is no active network, it is not connected, or it is connected
            // through a type other than mobile while Wi-Fi is not connected.
            this.networkState = NO_CONNECTION;
            this.view.showNoConnection();
        }
    }

    @Override
    public void setSpeedTestConsent(boolean approved) {
        // Only an approval opens mobile detection; a refusal or cancel leaves the screen as it is.
        if (this.view != null && approved) {
            this.view.openMobileDetect();
        }
    }

    @Override
    public void onBallClicked() {
        if (view == null) {
            return;
        }
        // Uses the state saved by the last refreshStatus rather than querying the provider again.
        switch (networkState) {

            case WIFI_CONNECTED:
                // open wifi detect
                view.openWifiDetect();
                break;
            case MOBILE_4G:
            case MOBILE_3G:
            case MOBILE_2G:
                // We should open a dialog before we enter the mobile speed detect
                // interface.
                view.showMobileSpeedDialog();
                break;
            case NO_CONNECTION:
                // open wifi settings
                view.openWifiSettings();
                break;
            default:
                break;
        }

    }

    @Override
    public void onTrafficClicked() {
        if (view == null || networkInfoProvider == null) {
            return;
        }

        // We need test SIM card
        if (networkInfoProvider.hasSimCard()) {
            view.openFlowManagement();
        } else {
            view.showNoSimTip();
        }
    }

    @Override
    public void onBoostClicked() {
        if (view == null) {
            return;
        }

        if (networkState == NO_CONNECTION) {
            view.showNoConnectionTip();
        } else {
            view.openLoadingSpeed();
        }
    }

    @Override
    public int getNetworkState() {
        return this.networkState;
    }

}
