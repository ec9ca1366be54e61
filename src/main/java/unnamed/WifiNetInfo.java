/*
 * Public fields filled by NetworkInfoCollector; the presenter strips the quotes from ssid.
 */
package unnamed;

public class WifiNetInfo {
    public String networkAddress;
    public String broadcastAddress;
    public String gatewayIp;
    public String bssid;
    public String ssid;
}
