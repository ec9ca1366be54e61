/*
 * Checks how NetworkInfoCollector turns a faked Wi-Fi DHCP lease into the device's own IP and the
 * gateway, network and broadcast addresses, both with a mask and with none. It also checks that
 * MachineListAdapter sets the icon again when a row's view is reused for another machine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jb.networkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

/**
 * The device scan's range, from the Wi-Fi DHCP lease, and the rows of the machine list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanRulesTest {

    @Test
    public void theRangeComesFromTheDhcpLease() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps addresses as ints with the first octet in the low byte, so 192 | 168<<8 |
        // 1<<16 | 200<<24 reads back as 192.168.1.200.
        dhcp.ipAddress = 192 | 168 << 8 | 1 << 16 | 200 << 24;
        dhcp.gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24;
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
        // The same lease object is read again with only the mask changed, so the last octet 200 is
        // cleared to 0 for the network, while the broadcast stays .255.
        new NetworkInfoCollector(app).collectInfo(info, own);
        assertEquals("192.168.1.0", info.networkAddress);
        assertEquals("192.168.1.255", info.broadcastAddress);
    }

    @Test
    public void aRecycledRowShowsItsNewMachinesIcon() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ArrayList<MachineBean> machines = new ArrayList<MachineBean>();
        machines.add(new MachineBean());
        machines.get(0).setOwnDevice(true);
        machines.add(new MachineBean());
        machines.get(1).setMachineType(MachineBean.MachineType.PHONE);
        MachineListAdapter adapter = new MachineListAdapter(list, machines);
        // Row 0's freshly built view is passed back in as convertView for row 1, so row 1 must
        // overwrite the icon that row 0 set rather than keep it.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        ImageView icon = (ImageView) row.findViewById(R.id.item_rubnetwork_machine_img);
        // getCreatedFromResId gives the drawable resource the ImageView was last set from.
        assertEquals(R.drawable.machine_unknow, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
