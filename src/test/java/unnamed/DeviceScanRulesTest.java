package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The rules the device scan rests on: address arithmetic and the scan range, the ARP table, and the
 * NetBIOS node-status packet.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String defaultArp = IpUtils.arpTablePath;
    private final int defaultPort = NetBiosInfo.port;

    @After
    public void tearDown() {
        IpUtils.arpTablePath = defaultArp;
        NetBiosInfo.port = defaultPort;
    }

    @Test
    public void addressesConvertBothWaysAndTheRangeComesFromTheDhcpLease() {
        assertEquals(0xC0A801C8L, IpUtils.ipToLong("192.168.1.200"));
        assertEquals("192.168.1.200", IpUtils.longToIp(IpUtils.ipToLong("192.168.1.200")));
        assertEquals("10.0.1.0", IpUtils.longToIp(IpUtils.ipToLong("10.0.0.255") + 1));
        // DhcpInfo ints hold the first octet in the low byte; a high last octet makes them negative
        assertEquals("192.168.1.200", NetUtils.intToIp(192 | 168 << 8 | 1 << 16 | 200 << 24));

        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 192 | 168 << 8 | 1 << 16 | 200 << 24;
        dhcp.serverAddress = 192 | 168 << 8 | 1 << 16 | 1 << 24;
        dhcp.netmask = 255 | 255 << 8 | 255 << 16 | 192 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiNetInfo info = new WifiNetInfo();
        MachineBean own = new MachineBean();
        new NetworkInfoCollector(app).collectInfo(info, own);
        assertEquals("192.168.1.200", own.getIp());
        assertEquals("192.168.1.1", info.gatewayIp);
        assertEquals("192.168.1.192", info.networkAddress);
        assertEquals("192.168.1.255", info.broadcastAddress);

        // no netmask in the lease: a /24
        dhcp.netmask = 0;
        new NetworkInfoCollector(app).collectInfo(info, own);
        assertEquals("192.168.1.0", info.networkAddress);
        assertEquals("192.168.1.255", info.broadcastAddress);
    }

    @Test
    public void theMacComesFromTheArpRowOfExactlyThatAddress() throws Exception {
        File arp = tmp.newFile("arp");
        FileWriter writer = new FileWriter(arp);
        writer.write("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.20     0x1         0x2         aa:bb:cc:dd:ee:20     *        wlan0\n"
                + "192.168.1.2      0x1         0x2         aa:bb:cc:dd:ee:02     *        wlan0\n"
                + "192.168.1.3      0x1         0x0         00:00:00:00:00:00     *        wlan0\n");
        writer.close();
        IpUtils.arpTablePath = arp.getPath();
        assertEquals("aa:bb:cc:dd:ee:02", IpUtils.getMac("192.168.1.2"));
        assertEquals("00:00:00:00:00:00", IpUtils.getMac("192.168.1.3"));
        assertEquals("00:00:00:00:00:00", IpUtils.getMac("192.168.1.4"));

        IpUtils.arpTablePath = new File(tmp.getRoot(), "missing").getPath();
        assertEquals("00:00:00:00:00:00", IpUtils.getMac("192.168.1.2"));
    }

    @Test
    public void aNodeStatusQueryReadsTheFirstTwoNamesOfTheAnswer() throws Exception {
        DatagramSocket host = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        host.setSoTimeout(5000);
        NetBiosInfo.port = host.getLocalPort();
        final NetBiosInfo[] result = new NetBiosInfo[1];
        final Exception[] error = new Exception[1];
        Thread client = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = NetBiosInfo.query("127.0.0.1");
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        client.start();

        byte[] buffer = new byte[512];
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        host.receive(request);
        assertEquals(50, request.getLength());
        byte[] name = new byte[34];
        name[0] = 0x20;
        name[1] = 'C';
        name[2] = 'K';
        Arrays.fill(name, 3, 33, (byte) 'A');
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(buffer, 2, 12));
        assertArrayEquals(name, Arrays.copyOfRange(buffer, 12, 46));
        assertArrayEquals(new byte[]{0, 0x21, 0, 1}, Arrays.copyOfRange(buffer, 46, 50));

        // the answer: same id and question, TTL, RDLENGTH, NUM_NAMES = 1, one 18-byte entry
        byte[] answer = new byte[57 + 18 + 46];
        System.arraycopy(buffer, 0, answer, 0, 2);
        answer[2] = (byte) 0x84;
        answer[7] = 1;
        System.arraycopy(buffer, 12, answer, 12, 38);
        answer[55] = 1 + 18 + 46;
        answer[56] = 1;
        System.arraycopy("FILESERVER     ".getBytes("US-ASCII"), 0, answer, 57, 15);
        answer[57 + 15] = 0x20;
        host.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
        client.join(5000);
        host.close();

        assertNull(error[0]);
        assertEquals("FILESERVER     ", result[0].getFirstName());
        assertNull(result[0].getNextName());

        // nobody listening: the connected socket fails at once
        try {
            NetBiosInfo.query("127.0.0.1");
            fail("no answer expected");
        } catch (IOException expected) {
            // PortUnreachableException or a timeout
        }
    }
}
