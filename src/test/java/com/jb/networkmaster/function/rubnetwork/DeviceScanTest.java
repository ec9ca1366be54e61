/*
 * Drives the device-scan screen end to end under Robolectric. Each test fakes a connected Wi-Fi
 * network through the shadow WifiManager and ConnectivityManager, points the scanner's static ARP
 * path and NetBIOS port at test files and sockets, builds RubNetWorkActivity, and gives it window
 * focus, which starts the scan. The scan runs off the main thread, so tests alternate idling the
 * main looper with short sleeps until the refresh button in the list header is enabled again. They
 * then read rows straight from the list adapter and the stored copy in MachineDao and
 * PreferenceStore. The static fields changed here are shared by all tests, so tearDown puts them
 * back.
 */
package com.jb.networkmaster.function.rubnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.NetBiosResponder;
import unnamed.IpUtils;
import unnamed.MachineBean;
import unnamed.MachineDao;
import unnamed.MachineListAdapter;
import unnamed.NetBiosInfo;
import unnamed.NetworkState;
import unnamed.PreferenceStore;

/**
 * The "devices on my Wi-Fi" scan on loopback: this device is 127.0.0.1 on 127.0.0.0/28 with the
 * gateway at .6; the LAN hosts are the ARP file below, names come from src/test/resources/
 * devices-hosts (jdk.net.hosts.file) and the NetBIOS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    /**
     * A fresh folder for each test. It holds the ARP file, so each test can create "arp" only
     * once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test object is built, before any test changes them, so tearDown can
     * restore the static values the next test would otherwise inherit.
     */
    private final String defaultArp = IpUtils.arpTablePath;
    private final int defaultNetBiosPort = NetBiosInfo.port;
    /**
     * Set only by the test that answers NetBIOS queries and null in the others, which is why
     * tearDown checks it.
     */
    private NetBiosResponder responder;

    /**
     * Runs even after a failed test, so no test can leave the ARP path or NetBIOS port pointing at
     * its own files or sockets.
     */
    @After
    public void tearDown() {
        IpUtils.arpTablePath = defaultArp;
        NetBiosInfo.port = defaultNetBiosPort;
        if (responder != null) {
            // Closing releases the responder's port.
            responder.close();
        }
    }

    @Test
    public void scanListsThisDeviceAndTheLanHostsByNameAndStoresThem() throws Exception {
        // Connect before building the activity, because it reads the SSID for the title asserted
        // below.
        connectWifi("HomeNet");
        // Six neighbours cover each path: a hosts-file name, a row dropped for its MAC, an unnamed
        // placeholder, a NetBIOS first name, the gateway, and a NetBIOS reply whose first entry is
        // passed over.
        IpUtils.arpTablePath = arpFile(
                "127.0.0.2 aa:bb:cc:00:00:02", // nas.lan in the hosts file, NetBIOS NAS-BOX
                "127.0.0.3 00:00:00:00:00:00", // answers, but no MAC: not listed
                "127.0.0.4 aa:bb:cc:00:00:04", // "bogon": placeholder
                "127.0.0.5 aa:bb:cc:00:00:05", // no name, NetBIOS DESKTOP-ABC
                "127.0.0.6 aa:bb:cc:00:00:06", // the gateway: skipped
                "127.0.0.7 aa:bb:cc:00:00:07"); // no name, NetBIOS *SMBSERVER, MEDIA-PC
        // Names the responder returns for each address; addresses without an entry get no reply.
        Map<String, String[]> names = new HashMap<String, String[]>();
        names.put("127.0.0.2", new String[]{"NAS-BOX"});
        names.put("127.0.0.5", new String[]{"DESKTOP-ABC", "WORKGROUP"});
        names.put("127.0.0.7", new String[]{"*SMBSERVER", "MEDIA-PC"});
        responder = new NetBiosResponder(names);
        // From here on, every NetBIOS query from the scanner goes to the responder's port.
        NetBiosInfo.port = responder.getPort();

        ActivityController<RubNetWorkActivity> controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        RubNetWorkActivity activity = controller.get();
        assertEquals("HomeNet", text(activity, R.id.activity_rubnetwork_route_name_text));

        // Window focus is what starts the scan; right after it, the refresh button must be
        // disabled while the scan runs.
        controller.windowFocusChanged(true);
        assertFalse(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());
        waitForScan(activity);

        List<MachineBean> rows = machines(activity);
        // Six ARP rows plus this device give seven candidates. The gateway and the row with no MAC
        // drop out, leaving 5.
        assertEquals(5, rows.size());
        assertEquals("My device( robolectric )", rows.get(0).getName());
        assertEquals("127.0.0.1", rows.get(0).getIp());
        assertTrue(rows.get(0).isOwnDevice());
        // The named hosts are compared as a set because their order is not fixed. The hosts-file
        // name beats the NetBIOS name for .2. Hosts named only by NetBIOS are typed COMPUTER. For
        // .7 the entry starting with an asterisk is passed over for MEDIA-PC.
        assertEquals(new HashSet<String>(Arrays.asList("nas.lan 127.0.0.2 UNKOWN", "DESKTOP-ABC 127.0.0.5 COMPUTER",
                "MEDIA-PC 127.0.0.7 COMPUTER")), new HashSet<String>(Arrays.asList(row(rows.get(1)), row(rows.get(2)),
                row(rows.get(3)))));
        // The unnamed host must come last, after every named one.
        assertEquals("Unknown device 127.0.0.4 UNKOWN", row(rows.get(4)));
        assertEquals("Devices found: 5", text(activity, R.id.activity_rubnetwork_route_state_text));
        assertEquals(View.GONE, header(activity, R.id.activity_rubnetwork_refresh_state_img).getVisibility());

        // stored under the SSID when the screen is told the scan is over
        Application app = RuntimeEnvironment.getApplication();
        // The store is polled for up to 5 s because it may be written after the refresh button is
        // already enabled.
        long deadline = System.currentTimeMillis() + 5000;
        List<MachineBean> stored = new MachineDao(app).loadMachines("HomeNet");
        while (stored.size() < 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            stored = new MachineDao(app).loadMachines("HomeNet");
        }
        assertEquals(5, stored.size());
        // The scan time is also stored under the SSID and must fall within the last minute.
        long scanTime = PreferenceStore.getInstance(app).getLong("HomeNet", 0L);
        assertTrue(System.currentTimeMillis() - scanTime < 60000);
        close(activity);
        // A second back press on a finishing screen must not throw.
        activity.onBackPressed(); // a second back before the screen is gone
    }

    @Test
    public void rowsFoundWhileTheMainThreadIsBusyAreSortedAndStoredWhenItCatchesUp() throws Exception {
        connectWifi("BusyNet");
        IpUtils.arpTablePath = arpFile(
                "127.0.0.2 aa:bb:cc:00:00:02", // nas.lan, found last: its NetBIOS port never answers
                "127.0.0.4 aa:bb:cc:00:00:04"); // "bogon": placeholder
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
        // Port 0 above lets the system pick a free port, and the scanner is pointed at that port.
        NetBiosInfo.port = silent.getLocalPort();
        ActivityController<RubNetWorkActivity> controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        RubNetWorkActivity activity = controller.get();
        controller.windowFocusChanged(true);
        // Nothing is idled during the sleep, so every row the scan posts piles up on the main
        // looper. The assertion below then checks that the rows end up sorted, not in arrival
        // order.
        Thread.sleep(3000); // the scan ends before the main thread runs anything it posted
        waitForScan(activity);
        silent.close();
        // Expected order is this device, then named hosts, then the placeholder; all 3 rows must
        // also be stored under BusyNet.
        assertEquals(Arrays.asList("My device( robolectric ) 127.0.0.1 UNKOWN", "nas.lan 127.0.0.2 UNKOWN",
                "Unknown device 127.0.0.4 UNKOWN"), rows(activity));
        assertEquals(3, new MachineDao(RuntimeEnvironment.getApplication()).loadMachines("BusyNet").size());
        close(activity);
    }

    @Test
    public void aScanAtMostFiveMinutesOldIsShownAgainAndOlderOnesScanAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A path with no file behind it stands for an empty ARP table.
        IpUtils.arpTablePath = new File(tmp.getRoot(), "none").getPath();
        ArrayList<MachineBean> list = new ArrayList<MachineBean>();
        list.add(machine("My device( robolectric )", "127.0.0.1", true));
        list.add(machine("printer.lan", "127.0.0.9", false));
        new MachineDao(app).saveMachines(list, "CacheNet");
        new MachineDao(app).saveMachines(list, "StaleNet");
        long now = System.currentTimeMillis();
        // 5 * 60 - 10 = 290 s, so CacheNet's scan is 4 min 50 s old, within five minutes: it is
        // shown again without scanning.
        PreferenceStore.getInstance(app).putLong("CacheNet", now - (5 * 60 - 10) * 1000L);
        // 5 * 60 + 10 = 310 s, or 5 min 10 s, just past the limit, so StaleNet scans again.
        PreferenceStore.getInstance(app).putLong("StaleNet", now - (5 * 60 + 10) * 1000L);

        connectWifi("CacheNet");
        ActivityController<RubNetWorkActivity> controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        RubNetWorkActivity activity = controller.get();
        controller.windowFocusChanged(true);
        // No scan runs for the cached network, so one idle is enough to show the stored rows and
        // enable refresh.
        idle();
        assertEquals(Arrays.asList("My device( robolectric ) 127.0.0.1 UNKOWN", "printer.lan 127.0.0.9 UNKOWN"), rows(activity));
        assertEquals("Devices found: 2", text(activity, R.id.activity_rubnetwork_route_state_text));
        assertTrue(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());

        // Refresh always scans; with an empty ARP table only this device is found.
        header(activity, R.id.activity_rubnetwork_refresh_btu).performClick();
        // The button is disabled at once on click, before any scan work has run.
        assertFalse(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());
        waitForScan(activity);
        // The new scan replaces the two cached rows.
        assertEquals(Arrays.asList("My device( robolectric ) 127.0.0.1 UNKOWN"), rows(activity));
        assertTrue("the list is usable again", list(activity).isEnabled());
        close(activity);

        // Same device but another SSID: the cache is keyed by SSID, so StaleNet's older time
        // decides.
        connectWifi("StaleNet");
        controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        activity = controller.get();
        controller.windowFocusChanged(true);
        assertFalse(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());
        waitForScan(activity);
        assertEquals(Arrays.asList("My device( robolectric ) 127.0.0.1 UNKOWN"), rows(activity));
        close(activity);
    }

    @Test
    public void losingTheNetworkStopsTheScanOnceAndAReconnectUpdatesTheSsid() throws Exception {
        IpUtils.arpTablePath = new File(tmp.getRoot(), "none").getPath();
        connectWifi("LostNet");
        ActivityController<RubNetWorkActivity> controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        RubNetWorkActivity activity = controller.get();
        controller.windowFocusChanged(true);
        assertFalse(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());
        // Counted before the event, so the check below counts only toasts from this point on.
        int toasts = ShadowToast.shownToastCount();

        // Idling after posting lets the screen handle the event on the main thread.
        TheApplication.postEvent(new NetworkState(2));
        idle();
        // Exactly one toast is expected. The refresh button comes back, the spinner image hides
        // and the tip shows.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Network lost, the scan has stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled());
        assertEquals(View.GONE, header(activity, R.id.activity_rubnetwork_refresh_state_img).getVisibility());
        assertEquals(View.VISIBLE, header(activity, R.id.activity_rubnetwork_refresh_state_tip).getVisibility());

        // Reconnect under a new SSID before posting the next event, so the screen reads CafeNet
        // when it handles it.
        connectWifi("CafeNet");
        TheApplication.postEvent(new NetworkState(3));
        idle();
        assertEquals("CafeNet", text(activity, R.id.activity_rubnetwork_route_name_text));
        // Still one toast: the second event must add none.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        close(activity);
    }

    @Test
    public void withoutANetworkTheNoNetworkPageAnimatesInAndOpensWifiSettings() {
        connectWifi("NoNet");
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the screen must open NoneNetActivity instead of scanning.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<RubNetWorkActivity> controller = Robolectric.buildActivity(RubNetWorkActivity.class).setup();
        controller.windowFocusChanged(true);
        // The started intent is reused to build the no-network page, as a real launch would.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NoneNetActivity.class.getName(), intent.getComponent().getClassName());
        close(controller.get());

        NoneNetActivity page = Robolectric.buildActivity(NoneNetActivity.class, intent).setup().get();
        int[] ids = {R.id.activity_none_net_logo, R.id.activity_none_net_tip1, R.id.activity_none_net_tip2,
                R.id.activity_none_net_tip3, R.id.activity_none_net_check_btu};
        // Each view starts 60 ms after the one before it: offsets 0, 60, 120, 180 and 240 ms, each
        // lasting 1500 ms.
        for (int i = 0; i < ids.length; i++) {
            View view = page.findViewById(ids[i]);
            assertEquals(View.VISIBLE, view.getVisibility());
            Animation animation = view.getAnimation();
            assertNotNull(animation);
            assertEquals(i * 60L, animation.getStartOffset());
            assertEquals(1500L, animation.getDuration());
        }

        page.findViewById(R.id.activity_none_net_check_btu).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // Opening settings leaves the page open; only its back button finishes it.
        assertFalse(page.isFinishing());
        page.findViewById(R.id.activity_none_net_back_btu).performClick();
        assertTrue(page.isFinishing());
    }

    private void connectWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so le(127, 0, 0, 1) is 0x0100007F.
        dhcp.ipAddress = le(127, 0, 0, 1);
        dhcp.netmask = le(255, 255, 255, 240);
        dhcp.gateway = le(127, 0, 0, 6);
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Packs a into bits 0-7 and d into bits 24-31. Shifts bind tighter than |, so no parentheses
     * are needed. A d of 240 sets the sign bit and the int is negative, which still holds the
     * right bit pattern.
     */
    private static int le(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    /**
     * Writes an ARP table in the column layout the scanner reads: a header line, then one line per
     * "ip mac" argument with the IP padded to 16 characters, HW type 0x1, flags 0x2 and device
     * wlan0.
     */
    private String arpFile(String... rows) throws Exception {
        // newFile fails if the file already exists, so a test may call this only once.
        File file = tmp.newFile("arp");
        FileWriter writer = new FileWriter(file);
        writer.write("IP address       HW type     Flags       HW address            Mask     Device\n");
        for (String row : rows) {
            // Each argument must be "ip mac" separated by a single space; an argument with no MAC
            // throws on parts[1].
            String[] parts = row.split(" ");
            writer.write(String.format("%-16s 0x1         0x2         %s     *        wlan0\n", parts[0], parts[1]));
        }
        writer.close();
        return file.getPath();
    }

    /**
     * Runs every task due on the main looper now. Work the scan thread posts later needs another
     * call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the posted UI work until the scan gives the refresh button back.
     */
    private static void waitForScan(RubNetWorkActivity activity) throws InterruptedException {
        // Gives up after 20 s. Each pass runs the posted UI work, then checks the header's refresh
        // button.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (header(activity, R.id.activity_rubnetwork_refresh_btu).isEnabled()) {
                return;
            }
            // The short sleep lets the scan threads move on between idles.
            Thread.sleep(20);
        }
        fail("the scan did not finish");
    }

    private static void close(RubNetWorkActivity activity) {
        // Closes through the back button and checks that this finishes the activity.
        activity.findViewById(R.id.activity_rubnetwork_back_btu).performClick();
        assertTrue(activity.isFinishing());
    }

    private static ListView list(RubNetWorkActivity activity) {
        return (ListView) activity.findViewById(R.id.activity_rubnetwork_machine_list);
    }

    /**
     * The refresh controls live in the list header, at adapter position 0.
     */
    private static View header(RubNetWorkActivity activity, int id) {
        ListView list = list(activity);
        // With a null convertView, the header adapter returns the header view itself, so this is
        // the live view.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    private static List<MachineBean> machines(RubNetWorkActivity activity) {
        // The list adapter wraps the machine adapter to add the header. Unwrapping it reaches the
        // machine rows without the header.
        return ((MachineListAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter()).getMachines();
    }

    private static List<String> rows(RubNetWorkActivity activity) {
        List<String> rows = new ArrayList<String>();
        for (MachineBean machine : machines(activity)) {
            rows.add(row(machine));
        }
        return rows;
    }

    private static String row(MachineBean machine) {
        // Formats one row as "name ip type" so whole lists can be compared as strings.
        return machine.getName() + " " + machine.getIp() + " " + machine.getMachineType();
    }

    private static String text(RubNetWorkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MachineBean machine(String name, String ip, boolean own) {
        MachineBean machine = new MachineBean();
        machine.setName(name);
        machine.setIp(ip);
        machine.setOwnDevice(own);
        return machine;
    }
}
