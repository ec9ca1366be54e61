/*
 * Converts integer IPv4 addresses to dotted strings and times a single reachability check.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Address formatting for DhcpInfo values, and a timed reachability check.
 */
public class NetUtils {

    /**
     * An Android DhcpInfo/WifiInfo address (little-endian int, first octet in the low byte) in
     * dotted form.
     */
    public static String intToIp(int ip) {
        // Example: 0x0100A8C0, read from its low byte to its high byte, gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * Big-endian: the high byte of the low 32 bits is the first octet (as IpUtils.longToIp).
     */
    public static String longToIp(long ip) {
        return IpUtils.longToIp(ip);
    }

    /**
     * Sends one echo (InetAddress.isReachable) to host, waiting at most min(timeout, maxTimeout)
     * ms. Returns the round-trip time in ms, or -1 when the host did not answer or the check
     * failed.
     */
    public static int ping(String host, int timeout, int maxTimeout) {
        try {
            InetAddress address = InetAddress.getByName(host);
            long start = System.currentTimeMillis();
            // With timeout 5000 and maxTimeout 2000 the check waits at most 2000 ms. The time is
            // wall-clock time around the whole call, so a fast answer can report 0.
            if (address.isReachable(Math.min(timeout, maxTimeout))) {
                return (int) (System.currentTimeMillis() - start);
            }
        } catch (IOException e) {
            Logger.d("NetUtils", "ping " + host + ": " + e);
        }
        return -1;
    }
}
