/*
 * Opens WiFiScanResultActivity with a WiFiScanResultBean parcelled into the launch intent, then
 * checks which result fragment it shows, the texts it fills and where its buttons lead. The bean's
 * success flag picks the success or fail fragment, and its connected flag picks the fail page's
 * button. Started activities are read from the shadow activity. assertEvent searches the maps from
 * e.getEvents() by field and value.
 */
package com.jb.networkmaster.function.wifiscanresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.networkoptimization.LoadingSpeedActivity;
import com.jb.networkmaster.homepage.MainActivity;
import com.sytadex.go.gostaticsdk.e;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.BoostStateManager;
import unnamed.FailResultFragment;
import unnamed.SpeedFormatter;
import unnamed.SuccessResultFragment;

/**
 * The result screen that a Wi-Fi detection opens: the success page and its speed-up, the fail page
 * and its way to another network.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiScanResultTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        e.clearEvents();
    }

    @Test
    public void successPageShowsRowsAndSpeedUpOpensBoost() {
        // 1048576 is 1024 * 1024; the speed row must show SpeedFormatter.formatSize of it with
        // "ps" appended.
        WiFiScanResultBean bean = detectionResult(true, 1048576, new ArrayList<String>());
        WiFiScanResultActivity activity = open(bean);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_scan_result) instanceof SuccessResultFragment);
        assertEquals(app.getString(R.string.connected), text(activity, R.id.tv_wifi_detect_status_signal));
        assertEquals(app.getString(R.string.safe), text(activity, R.id.tv_wifi_detect_status_safe));
        assertEquals(SpeedFormatter.formatSize(1048576) + "ps", text(activity, R.id.tv_wifi_detect_status_speed));
        // The static flag is read by reflection; the success page must have set it.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(BoostStateManager.class, "scanSucceeded"));
        assertEvent("operation", "detect_result_show");

        activity.findViewById(R.id.btn_speed_up).performClick();
        assertEquals(LoadingSpeedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the boost must also finish the result page.
        assertTrue(activity.isFinishing());
        assertEvent("operationCode", "detect_try_cli");
    }

    @Test
    public void failPageListsIssuesAndReturnsHomeAfterPickingWifi() {
        // Three issues in a fixed order; the list must keep that order.
        List<String> issues = Arrays.asList(app.getString(R.string.wifi_detect_issue_desc_has_portal),
                app.getString(R.string.wifi_detect_issue_desc_no_internet),
                app.getString(R.string.wifi_detect_issue_desc_bad_security));
        WiFiScanResultActivity activity = open(detectionResult(false, 0, new ArrayList<String>(issues)));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_scan_result) instanceof FailResultFragment);
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_error_info)).getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(issues.get(i), adapter.getItem(i));
        }
        // The Wi-Fi info line is the SSID followed by two fixed strings, with no separators.
        assertEquals("CafeNet" + app.getString(R.string.out_bound_submit)
                + app.getString(R.string.wifi_scan_failed_disconnected_to_internet), text(activity, R.id.tv_wifi_info));
        assertEvent("remark", "2");

        Button choose = (Button) activity.findViewById(R.id.btn_choose_other_WiFi);
        assertEquals(app.getString(R.string.choose_other_WiFi), choose.getText().toString());
        choose.performClick();
        assertEvent("operation", "fault_choose_cli");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The system Wi-Fi picker, with an extra asking it to move on once a network connects.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.getAction());
        assertTrue(picker.getBooleanExtra("wifi_enable_next_on_connect", false));

        // The user picked a network: back to home.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failPageWithoutConnectionOpensNetworkSettings() {
        // Null messages: the fail page must cope with having no issue list.
        WiFiScanResultBean bean = detectionResult(false, 0, null);
        // Overrides the helper's connected flag. Without a connection the button offers network
        // settings instead of another Wi-Fi.
        bean.setConnected(false);
        WiFiScanResultActivity activity = open(bean);

        Button button = (Button) activity.findViewById(R.id.btn_choose_other_WiFi);
        assertEquals(app.getString(R.string.open_network_connections), button.getText().toString());
        button.performClick();
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The bean as WifiDetectPresenter.getResult builds it. */
    private static WiFiScanResultBean detectionResult(boolean success, long speed, ArrayList<String> messages) {
        WiFiScanResultBean bean = new WiFiScanResultBean();
        bean.setConnected(true);
        bean.setSuccess(success);
        bean.setSpeed(speed);
        bean.setSsid("CafeNet");
        bean.setFailed(success);
        bean.setMessages(messages);
        return bean;
    }

    /** Opens the screen with the intent WifiDetectActivity sends. */
    private WiFiScanResultActivity open(WiFiScanResultBean bean) {
        // The extras are nested: the bean sits under "result" inside a Bundle stored under
        // "WiFiState".
        Intent intent = new Intent(app, WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", bean);
        intent.putExtra("WiFiState", bundle);
        WiFiScanResultActivity activity = Robolectric.buildActivity(WiFiScanResultActivity.class, intent).setup().get();
        // Idles so the fragment work posted during setup has run before the test looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertEvent(String field, String value) {
        // Passes as soon as any entry maps field to value; otherwise the error lists every entry.
        for (Map<String, String> event : e.getEvents()) {
            if (value.equals(event.get(field))) {
                return;
            }
        }
        throw new AssertionError("no event " + field + "=" + value + " in " + e.getEvents());
    }
}
