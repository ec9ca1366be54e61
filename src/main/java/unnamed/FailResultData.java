/*
 * Adapts a scan result bean to the fail-page data contract. It passes through the bean's messages,
 * connection flag and status message, and picks the button label from the connection state. It
 * also maps each message to a numeric issue code and uploads a statistics event when the user
 * makes a choice. Every getter reads the bean again on each call, so nothing is cached here.
 */
package unnamed;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import java.util.ArrayList;
import java.util.List;

public class FailResultData implements ScanResultContracts.FailData {
    private WiFiScanResultBean result;

    public FailResultData(WiFiScanResultBean result) {
        this.result = result;
    }

    @Override
    public List<String> getResultItems() {
        return result.getMessages();
    }

    @Override
    public boolean isWifiConnected() {
        return result.getConnected();
    }

    @Override
    public String getWifiName() {
        // The status message stands in as the Wi-Fi name; the presenter only uses it when the
        // connection flag is true.
        return result.getStatusMessage();
    }

    @Override
    public String getButtonText() {
        // A connected result gets the label for choosing another Wi-Fi network, and a disconnected
        // one gets the label for opening network connections; the presenter's click handler
        // branches on the same flag.
        return AppInfoUtils.getString(isWifiConnected() ? R.string.choose_other_WiFi : R.string.open_network_connections);
    }

    @Override
    public List getIssueTypes() {
        // 根据故障描述文字映射故障类型，未匹配时为0
        List<Integer> issueTypes = new ArrayList<Integer>();
        List<String> messages = result.getMessages();
        // The output has one code per message, in message order. A message that matches several
        // phrases takes the first match in the order below: a message containing both the
        // no-connect and portal phrases yields 1.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).contains(AppInfoUtils.getString(R.string.wifi_detect_issue_desc_no_connect))) {
                issueTypes.add(1);
            } else if (messages.get(i).contains(AppInfoUtils.getString(R.string.wifi_detect_issue_desc_has_portal))) {
                issueTypes.add(2);
            } else if (messages.get(i).contains(AppInfoUtils.getString(R.string.wifi_detect_issue_desc_no_internet))) {
                issueTypes.add(3);
            } else if (messages.get(i).contains(AppInfoUtils.getString(R.string.wifi_detect_issue_desc_bad_security))) {
                issueTypes.add(4);
            } else {
                issueTypes.add(0);
            }
        }
        return issueTypes;
    }

    @Override
    public void reportChoice() {
        StatEvent event = StatEvent.obtain();
        event.operation = "fault_choose_cli";
        StatisticsReporter.upload(event);
    }

    @Override
    public boolean hasMeasuredSpeed() {
        // Any positive speed counts.
        return result.getSpeed() > 0;
    }
}
