/*
 * Helpers for IPv4 addresses and for looking up MAC addresses in the kernel's ARP table. ipToLong
 * and longToIp turn dotted addresses into numbers and back, so a scan can step through a range by
 * adding 1. getMac reads the ARP table at arpTablePath line by line and returns the fourth column
 * of the first row whose address matches.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * IPv4 address conversions for the LAN scan, and MAC lookup in the kernel ARP table.
 */
public class IpUtils {

    /**
     * What getMac returns when the address has no usable entry. Incomplete ARP entries show the
     * same value in the table.
     */
    public static final String EMPTY_MAC = "00:00:00:00:00:00";

    /**
     * The ARP table, with the columns "IP address, HW type, Flags, HW address, Mask, Device". A test
     * may point this at a file in the same format.
     */
    public static String arpTablePath = "/proc/net/arp";

    /**
     * "a.b.c.d" to a<<24|b<<16|c<<8|d, so that adding 1 walks the last octet.
     */
    public static long ipToLong(String ip) {
        // The dot is escaped as a character class because split takes a regex. Input with fewer
        // than four parts or a non-numeric part throws.
        String[] parts = ip.trim().split("[.]");
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) | (Long.parseLong(parts[i]) & 0xFF);
        }
        return result;
    }

    /**
     * The inverse of ipToLong.
     */
    public static String longToIp(long ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * The HW address of the ARP row for ip, or EMPTY_MAC when there is no row or the table cannot
     * be read.
     */
    public static String getMac(String ip) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(arpTablePath));
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns are separated by runs of spaces. The header row's first column is not an
                // address, so it never matches.
                String[] columns = line.trim().split("\\s+");
                // The match is exact on the text, so the address has to be written in the same
                // form as the table's.
                if (columns.length >= 4 && columns[0].equals(ip)) {
                    // The table's own value is returned as it stands, so an incomplete entry gives
                    // the same text as EMPTY_MAC.
                    return columns[3];
                }
            }
        } catch (IOException e) {
            Logger.d("IpUtils", "arp table: " + e);
        } finally {
            // The reader is closed even after the early return inside the loop.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return EMPTY_MAC;
    }
}
