/*
 * Shared set-up for tests run against StandInServer: the application and a fresh server acting as
 * the HTTP proxy for each test, plus joinWifi, which makes a configured Wi-Fi network the active
 * connection through the shadow managers.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.WifiSecurityDetector;

/**
 * Shared set-up of the tests that run against {@link StandInServer} (the Wi-Fi detection, its
 * rules, the mobile speed test): the application, and the server as this JVM's HTTP proxy from
 * before each test to after it; {@link #joinWifi} puts the device on a Wi-Fi network.
 */
public abstract class StandInServerTestBase {

    /** The joined network's BSSID: the key the detection stores its records under. */
    protected static final String BSSID = "02:11:22:33:44:55";

    protected Application app;
    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test, stopped in stopStandIn even if the test fails.
        server = StandInServer.start().useAsHttpProxy();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * Connects to Wi-Fi with one configured network that allows the given key management (and
     * has wepKey, or null); the connection's network id is the configuration's plus idOffset.
     * Returns the security type the app detects for it.
     */
    protected int joinWifi(String ssid, int keyManagement, String wepKey, int idOffset) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // The configuration stores the SSID in quotes, while the WifiInfo below gets it without
        // them.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(keyManagement);
        // A null wepKey leaves the first WEP key slot empty.
        config.wepKeys[0] = wepKey;
        // addNetwork assigns the id. A non-zero idOffset, such as 1, gives the connection an id
        // that no configuration has.
        int networkId = wm.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(networkId + idOffset);
        shadowOf(wm).setConnectionInfo(info);
        // Asked only after all shadows are set, so the detector sees the network just joined.
        return WifiSecurityDetector.getInstance().getWifiSecurityType();
    }
}
