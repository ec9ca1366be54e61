/*
 * Reads the current Wi-Fi connection and DHCP lease from WifiManager. It puts the BSSID, SSID,
 * gateway, network address and broadcast address into a WifiNetInfo, and this device's IP, MAC,
 * brand and model into a MachineBean.
 */
package unnamed;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkInfoCollector {

    private WifiManager wifiManager;

    public NetworkInfoCollector(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void collectInfo(WifiNetInfo info, MachineBean machine) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        info.bssid = wifiInfo.getBSSID();
        info.gatewayIp = NetUtils.intToIp(dhcpInfo.gateway);
        info.ssid = wifiInfo.getSSID();

        machine.setIp(NetUtils.intToIp(dhcpInfo.ipAddress));
        machine.setMac(wifiInfo.getMacAddress());
        machine.setBrand(Build.BRAND);
        machine.setDeviceType(Build.MODEL);

        // No netmask reported: fall back to 255.255.255.0
        if (dhcpInfo.netmask == 0) {
            // The fallback is written back into the DhcpInfo object just read, before the range is
            // calculated from it.
            dhcpInfo.netmask = 0x00FFFFFF;
        }
        String[] result = calcNetworkRange(dhcpInfo.ipAddress, dhcpInfo.netmask);
        info.networkAddress = result[0];
        info.broadcastAddress = result[1];
    }

    protected String[] calcNetworkRange(long ipAddress, long netmask) {
        String[] ipSegments = NetUtils.longToIp(ipAddress).split("[.]");
        String[] maskSegments = NetUtils.longToIp(netmask).split("[.]");
        StringBuilder networkAddresses = new StringBuilder();
        StringBuilder broadcastAddresses = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            long networkPart = Long.parseLong(ipSegments[i]) & Long.parseLong(maskSegments[i]);
            networkAddresses.append(networkPart + ".");
            broadcastAddresses.append(networkPart + (255 - Long.parseLong(maskSegments[i])) + ".");
        }
        // The substring drops the trailing dot that the loop appends after every segment.
        return new String[] {
                networkAddresses.substring(0, networkAddresses.length() - 1),
                broadcastAddresses.substring(0, broadcastAddresses.length() - 1)
        };
    }
}
