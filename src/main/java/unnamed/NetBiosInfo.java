/*
 * Sends a NetBIOS node-status query over UDP to one host and reads the first two names from the
 * answer. query opens a socket connected to the host and sends the 50-byte packet from
 * buildRequest. It receives one datagram into a 1024-byte buffer and hands the datagram's length
 * to parseResponse. The static port and timeout are shared by every call, so changing them affects
 * all later queries.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * The names a host reports to a NetBIOS Node Status (NBSTAT) query, RFC 1002 4.2.17/4.2.18.
 */
public class NetBiosInfo {

    /**
     * UDP port of the NetBIOS name service. A run without a real name service may point this at a
     * stand-in.
     */
    public static int port = 137;

    /**
     * Receive timeout in ms for each query; when it runs out, receive throws
     * SocketTimeoutException.
     */
    public static int timeout = 1000;

    /**
     * Header (12 bytes), the encoded wildcard name "*" (34 bytes), then type NBSTAT and class IN.
     */
    private static final int REQUEST_LENGTH = 50;

    /**
     * In a response the question name is followed by type, class, TTL and RDLENGTH; NUM_NAMES
     * comes next, then 18-byte entries: a 15-byte name, a suffix byte and 2 flag bytes.
     */
    private static final int NUM_NAMES_OFFSET = 56;
    /**
     * With NUM_NAMES_OFFSET = 56 (12 header + 34 name + 2 type + 2 class + 4 TTL + 2 RDLENGTH),
     * entry i starts at 57 + 18 * i, so the second name begins at 75.
     */
    private static final int NAME_ENTRY_LENGTH = 18;
    private static final int NAME_LENGTH = 15;

    private String firstName;
    private String nextName;

    public NetBiosInfo(String firstName, String nextName) {
        this.firstName = firstName;
        this.nextName = nextName;
    }

    /**
     * Sends one node-status query to ip and waits up to timeout ms. Returns null when the answer
     * holds no names; a timeout or an unreachable port throws.
     */
    public static NetBiosInfo query(String ip) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeout);
            // A connected socket reports a closed port at once instead of waiting for the timeout.
            socket.connect(InetAddress.getByName(ip), port);
            // Transaction id in 0..65535; buildRequest writes it high byte first.
            int id = new Random().nextInt(0x10000);
            byte[] request = buildRequest(id);
            socket.send(new DatagramPacket(request, request.length));
            byte[] buffer = new byte[1024];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks until one datagram arrives or the timeout passes. A longer reply is cut to
            // 1024 bytes, which still holds the count and the first two entries.
            socket.receive(response);
            return parseResponse(buffer, response.getLength());
        } finally {
            socket.close();
        }
    }

    static byte[] buildRequest(int id) {
        byte[] request = new byte[REQUEST_LENGTH];
        request[0] = (byte) (id >> 8);
        request[1] = (byte) id;
        // flags 0: a query; QDCOUNT = 1
        request[5] = 1;
        // Length prefix of the 32-byte encoded name at 13..44; byte 45 is the zero that ends the
        // name.
        request[12] = 0x20;
        // "*" padded with 15 zero bytes, each nibble + 'A'
        request[13] = 'C';
        request[14] = 'K';
        for (int i = 15; i < 45; i++) {
            request[i] = 'A';
        }
        request[45] = 0;
        // QTYPE NBSTAT, QCLASS IN
        request[47] = 0x21;
        request[49] = 0x01;
        return request;
    }

    static NetBiosInfo parseResponse(byte[] data, int length) {
        // At 56 bytes or fewer the NUM_NAMES byte itself is absent.
        if (length <= NUM_NAMES_OFFSET) {
            return null;
        }
        int count = data[NUM_NAMES_OFFSET] & 0xFF;
        String[] names = new String[2];
        for (int i = 0; i < count && i < 2; i++) {
            int start = NUM_NAMES_OFFSET + 1 + i * NAME_ENTRY_LENGTH;
            // An entry cut off by the end of the datagram stops the loop, but names already read
            // are kept. A reply holding only the first name therefore gives nextName null.
            if (start + NAME_LENGTH > length) {
                break;
            }
            // The 15 raw name bytes are kept as they are, trailing padding spaces included; the
            // suffix and flag bytes are not read.
            names[i] = new String(data, start, NAME_LENGTH, Charset.forName("US-ASCII"));
        }
        // Reached when NUM_NAMES is 0 or the first entry does not fit within length.
        if (names[0] == null) {
            return null;
        }
        return new NetBiosInfo(names[0], names[1]);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNextName() {
        return nextName;
    }
}
