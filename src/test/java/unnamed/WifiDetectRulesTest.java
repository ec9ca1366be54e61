/*
 * Checks the codes NetworkProbeTask returns for the answers set on the inherited server, the type
 * WifiSecurityDetector reports for networks joined through joinWifi, and the issue types
 * FailResultData derives from the fail page's messages. The fields app and server and the method
 * joinWifi come from StandInServerTestBase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.net.wifi.WifiConfiguration;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;
import standin.StandInServerTestBase;

/**
 * The rules the Wi-Fi detection rests on: the probe's codes, the security types and the fail
 * page's issue types.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectRulesTest extends StandInServerTestBase {

    @Test
    public void probeCodes() {
        // With no answer set, the server's default answer gives code 1.
        assertEquals(1, probe());
        server.setProbeAnswer(StandInServer.PROBE_PORTAL);
        assertEquals(2, probe());
        server.setProbeAnswer(StandInServer.PROBE_ERROR);
        assertEquals(3, probe());
        // Only a failed primary asks the fallback, whose answer counts.
        server.setProbeAnswer("clients3.google.com", StandInServer.PROBE_ONLINE);
        assertEquals(1, probe());
        // Six requests fit one each for the online and portal probes, and two each, primary then
        // fallback, for the last two; a portal answer therefore does not ask the fallback.
        assertEquals(6, server.getProbeRequests());
    }

    @Test
    public void securityTypes() {
        WifiSecurityDetector detector = WifiSecurityDetector.getInstance();
        // Before any network is joined, the type is 0.
        assertEquals(0, detector.getWifiSecurityType());
        assertEquals(3, joinWifi("psk", WifiConfiguration.KeyMgmt.WPA_PSK, null, 0));
        assertEquals(4, joinWifi("eap", WifiConfiguration.KeyMgmt.WPA_EAP, null, 0));
        assertEquals(4, joinWifi("dot1x", WifiConfiguration.KeyMgmt.IEEE8021X, null, 0));
        // NONE with a WEP key gives 2 and NONE without one gives 1, so the WEP key, not the key
        // management, separates them.
        assertEquals(2, joinWifi("wep", WifiConfiguration.KeyMgmt.NONE, "\"secret\"", 0));
        assertEquals(1, joinWifi("open", WifiConfiguration.KeyMgmt.NONE, null, 0));
        // A configuration with the same name but another network id is not the one in use: unknown.
        assertEquals(0, joinWifi("twin", WifiConfiguration.KeyMgmt.WPA_PSK, null, 1));
    }

    @Test
    public void failResultIssueTypes() {
        ArrayList<String> messages = new ArrayList<String>();
        // Formatted as WifiDetectPresenter does, with the network name.
        messages.add(app.getString(R.string.wifi_detect_issue_desc_no_connect));
        messages.add(app.getString(R.string.wifi_detect_issue_desc_has_portal, "CafeNet"));
        messages.add(app.getString(R.string.wifi_detect_issue_desc_no_internet, "CafeNet"));
        messages.add(app.getString(R.string.wifi_detect_issue_desc_bad_security, "CafeNet"));
        messages.add("something else");
        WiFiScanResultBean bean = new WiFiScanResultBean();
        bean.setMessages(messages);

        // Each message maps in order to one type, 1 to 4 for the four formatted strings; an
        // unmatched message gives 0 rather than being dropped, so the list keeps one entry per
        // message.
        assertEquals(Arrays.asList(1, 2, 3, 4, 0), new FailResultData(bean).getIssueTypes());
    }

    private static int probe() {
        // doInBackground is called directly, so the probe runs on the test thread and returns its
        // code here.
        return new NetworkProbeTask(null).doInBackground();
    }
}
