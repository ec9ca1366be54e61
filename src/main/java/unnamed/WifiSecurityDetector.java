/*
 * Tells whether the active network is a connected Wi-Fi one and, if so, the security type of the
 * saved configuration that matches it. getWifiSecurityType first checks isWifiConnected, then
 * reads the Wi-Fi manager from the ServiceLocator.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiSecurityDetector {

    private static WifiSecurityDetector instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized WifiSecurityDetector getInstance() {
        if (instance == null) {
            instance = new WifiSecurityDetector();
        }

        return instance;
    }

    /**
     * Returns 0 when Wi-Fi is not connected or no configured network matches it, 1 for an open
     * network, 2 for WEP, 3 for WPA-PSK and 4 for WPA-EAP / IEEE 802.1X.
     */
    public int getWifiSecurityType() {
        int securityType = 0;

        if (!isWifiConnected()) {
            return securityType;
        }

        final WifiManager wifiManager = ServiceLocator.getInstance().getSystemInfoProvider().getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
        if (wifiInfo == null || wifiConfigList == null) {
            return securityType;
        }

        // The first configuration that matches both the SSID, quotes removed, and the network id
        // decides the result.
        for(WifiConfiguration config : wifiConfigList){
            if (config.SSID == null) {
                continue;
            }

            String configSSID = config.SSID.replace("\"", "");
            String currentSSID = wifiInfo.getSSID();
            if (currentSSID == null || !currentSSID.replace("\"", "").equals(configSSID)) {
                continue;
            }

            if (wifiInfo.getNetworkId() != config.networkId) {
                continue;
            }

            // Checked first, so a configuration that allows both PSK and EAP gives 3.
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return 3;
            }

            if (!config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) &&
                    !config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {

                // Without WPA key management, a first WEP key marks WEP; otherwise the network is
                // open.
                if (config.wepKeys[0] != null) {
                    return 2;
                }
                else {
                    return 1;
                }
            }
            else {
                return 4;
            }
        }

        // No configured network matches the current connection: the security is unknown
        return securityType;
    }

    public boolean isWifiConnected() {
        boolean isConnected = false;

        ConnectivityManager manager = ServiceLocator.getInstance().getSystemInfoProvider().getConnectivityManager();
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A Wi-Fi network that is still connecting gives false, and so does no active network.
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        }

        return isConnected;
    }
}
