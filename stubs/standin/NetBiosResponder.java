/*
 * Stand-in for the NetBIOS name service (UDP 137) of the hosts on a LAN. It replaces the Windows/
 * Samba machines that answer unnamed.NetBiosInfo's node-status queries during the device scan.
 * Each given loopback address gets a socket on one shared ephemeral port; a run sets
 * unnamed.NetBiosInfo.port = getPort().
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetBiosResponder {

    private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
    private int port;

    /**
     * hosts maps a loopback address (e.g. "127.0.0.5") to the names it reports, in order.
     */
    public NetBiosResponder(Map<String, String[]> hosts) throws IOException {
        for (Map.Entry<String, String[]> host : hosts.entrySet()) {
            final DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName(host.getKey()));
            port = socket.getLocalPort();
            sockets.add(socket);
            final String[] names = host.getValue();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket, names);
                }
            }, "netbios-standin-" + host.getKey());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public int getPort() {
        return port;
    }

    public void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
    }

    private static void serve(DatagramSocket socket, String[] names) {
        byte[] buffer = new byte[576];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                // Only node-status queries (QTYPE 0x0021) are answered.
                if (request.getLength() < 50 || buffer[47] != 0x21) {
                    continue;
                }
                byte[] answer = answer(buffer, names);
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // next request
            }
        }
    }

    /**
     * RFC 1002 4.2.18: header, the question name, NBSTAT/IN, TTL 0, RDLENGTH, NUM_NAMES, 18-byte
     * name entries and 46 bytes of statistics (zeros).
     */
    private static byte[] answer(byte[] request, String[] names) {
        // Real hosts begin these 46 statistics bytes with a 6-byte unit ID (the MAC address on
        // Windows); here it is zero. Two names give rdLength 1 + 36 + 46 = 83, a 139-byte answer.
        int rdLength = 1 + names.length * 18 + 46;
        byte[] answer = new byte[56 + rdLength];
        answer[0] = request[0];
        answer[1] = request[1];
        answer[2] = (byte) 0x84; // response, authoritative answer
        answer[7] = 1; // ANCOUNT
        System.arraycopy(request, 12, answer, 12, 34);
        answer[47] = 0x21;
        answer[49] = 0x01;
        answer[54] = (byte) (rdLength >> 8);
        answer[55] = (byte) rdLength;
        answer[56] = (byte) names.length;
        for (int i = 0; i < names.length; i++) {
            int start = 57 + i * 18;
            // Byte 15 of each entry is the name's suffix (0x00 workstation, 0x20 server on
            // Windows); here it stays 0 for every name.
            byte[] name = String.format("%-15.15s", names[i]).getBytes(Charset.forName("US-ASCII"));
            System.arraycopy(name, 0, answer, start, 15);
            answer[start + 16] = 0x04; // flags: active
        }
        return answer;
    }
}
