/*
 * Tests MainActivity as a whole. Each test shapes the connection through the shadow WifiManager,
 * ConnectivityManager and TelephonyManager, may save a check's records through ServiceLocator,
 * then launches the home screen and reads its status rows. The presenter is fetched by reflection,
 * so a test can change the network and call refreshStatus without relaunching. Clicks idle the
 * main looper afterwards so posted work has run. A few tests sleep on the wall clock, because the
 * app measures those intervals that way.
 */
package com.jb.networkmaster.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkmaster.function.menu.AboutActivity;
import com.jb.networkmaster.function.menu.MenuFeedbackActivity;
import com.jb.networkmaster.function.networkoptimization.LoadingSpeedActivity;
import com.jb.networkmaster.function.rubnetwork.NoneNetActivity;
import com.jb.networkmaster.function.rubnetwork.RubNetWorkActivity;
import com.jb.networkmaster.function.setting.SettingActivity;
import com.jb.networkmaster.mobiledetect.MobileDetectActivity;
import com.jb.networkmaster.wifidetect.WifiDetectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;
import unnamed.PreferenceStore;
import unnamed.ServiceLocator;
import unnamed.SpeedFormatter;

/**
 * The home screen (issue 3, jobs 1-3): the status it shows on Wi-Fi, mobile and without a
 * connection, its refresh on network broadcasts, its taps, and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The access-point address of the default network. Records stored under it match only a
     * network with this BSSID.
     */
    private static final String BSSID = "02:00:00:00:00:aa";
    /** The phone's own Wi-Fi address, the same on every network. */
    private static final String PHONE_MAC = "02:00:00:00:00:01";
    /**
     * One hour in milliseconds, used to age records.
     */
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void agreePrivacy() {
        // Written before any launch, so each test starts with the key set to true.
        PreferenceStore.getInstance(app).putBoolean("key_agree_privacy", true);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void wifi(String ssid) {
        wifi(ssid, BSSID);
    }

    /**
     * Sets the connection info and makes Wi-Fi the active network. The SSID keeps its quotes, and
     * the expected texts show the screen displaying it without them.
     */
    private void wifi(String ssid, String bssid) {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress(PHONE_MAC);
        shadowOf(wifiManager).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    /**
     * A connected network of the given type and subtype; for mobile, the subtype decides the
     * generation shown.
     */
    private void network(int type, int subtype) {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void noNetwork() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private void simState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    /**
     * Saves one check's results: a record whose detail is BSSID and a speed snapshot of 1536 under
     * speedKey, both stamped with savedAt so a test can age them together.
     */
    private void storeRecords(String speedKey, long savedAt) {
        ConnectionRecord record = new ConnectionRecord();
        record.detail = BSSID;
        record.type = 3;
        record.timestamp = savedAt;
        ServiceLocator.getInstance().getWifiScanDao().saveScanResult(record);
        AppTrafficSnapshot speed = new AppTrafficSnapshot();
        speed.key = speedKey;
        speed.speed = 1536;
        speed.savedTime = savedAt;
        ServiceLocator.getInstance().getLocationHelper().insert(speed);
    }

    /**
     * Keeps the controller so tests can later pause and resume the same activity.
     */
    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        home = controller.get();
        return home;
    }

    private MainActivity launch() {
        // The package's launch intent, the same one a launcher would send.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idles after the click so any handlers it posted run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Returns null when nothing started, so tests can assert that no page opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lets the drawer slide: a second of frames, each drawn as the screen would. */
    private void settle() {
        // 20 frames of 50 ms make 1000 ms. Drawing the decor view each frame lets the drawer
        // advance its slide during draw, which idling alone would not do.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    private HomeContracts.HomePresenter presenter() {
        // Reads the private field by its name, so renaming that field breaks these tests.
        return ReflectionHelpers.getField(home, "homePresenter");
    }

    private String speedText() {
        // Built with the same format string and formatter as the screen, so the check is only on
        // which speed is shown.
        return app.getString(R.string.common_speed_style, SpeedFormatter.format(1536L));
    }

    @Test
    public void wifiShowsNameConnectionSafetyAndSpeed() {
        // The SSID is passed with quotes, as Android reports it, yet the name row must show plain
        // Home.
        wifi("\"Home\"");
        storeRecords(BSSID, System.currentTimeMillis());
        launch();

        assertEquals("Wi-Fi", text(R.id.tv_ball_info));
        assertEquals(app.getString(R.string.home_wifi_connected, "Home"), text(R.id.tv_wifi_name));
        assertEquals(app.getString(R.string.home_wifi_connect_status_success), text(R.id.tv_wifi_connect_status));
        assertEquals(app.getString(R.string.home_wifi_safe), text(R.id.tv_wifi_safe_status));
        assertEquals(speedText(), text(R.id.tv_wifi_speed_status));
    }

    @Test
    public void recordsOlderThanADayOrFromTheFutureAreNotShown() {
        wifi("\"Home\"");
        launch();

        long now = System.currentTimeMillis();
        // 23 hours old, inside a one-day window: still shown.
        storeRecords(BSSID, now - 23 * HOUR);
        presenter().refreshStatus();
        assertEquals(app.getString(R.string.home_wifi_safe), text(R.id.tv_wifi_safe_status));
        assertEquals(speedText(), text(R.id.tv_wifi_speed_status));

        // 25 hours old and one hour in the future both fall outside the window. Each is saved
        // after the 23-hour record, and the defaults expected below show that only the latest
        // saved record counts.
        long[] dropped = {now - 25 * HOUR, now + HOUR};
        for (long savedAt : dropped) {
            storeRecords(BSSID, savedAt);
            presenter().refreshStatus();
            assertEquals(app.getString(R.string.home_security_status_name), text(R.id.tv_wifi_safe_status));
            assertEquals(app.getString(R.string.home_speed_status_name), text(R.id.tv_wifi_speed_status));
        }
    }

    @Test
    public void aCheckOfOneNetworkDoesNotShowOnAnother() {
        wifi("\"Home\"");
        storeRecords(BSSID, System.currentTimeMillis());
        launch();
        assertEquals(app.getString(R.string.home_wifi_safe), text(R.id.tv_wifi_safe_status));

        // A different BSSID: the records stored for Home no longer match, so the rows fall back to
        // their default labels.
        wifi("\"Office\"", "02:00:00:00:00:bb");
        presenter().refreshStatus();
        assertEquals(app.getString(R.string.home_security_status_name), text(R.id.tv_wifi_safe_status));
        assertEquals(app.getString(R.string.home_speed_status_name), text(R.id.tv_wifi_speed_status));
    }

    @Test
    public void mobileShowsGenerationAndTheSpeedTestResult() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Saved the way the mobile speed test saves it when the SIM has no line number.
        storeRecords("com.jb.networkmaster", System.currentTimeMillis());
        launch();

        assertEquals("4G", text(R.id.tv_ball_info));
        assertEquals(app.getString(R.string.home_mobile_safe, "4G"), text(R.id.tv_wifi_name));
        assertEquals(speedText(), text(R.id.tv_wifi_speed_status));
        // Mobile has no security result, so that row is disabled.
        assertFalse(home.findViewById(R.id.tv_wifi_safe_status).isEnabled());
    }

    @Test
    public void presenterMapsTheNetworkToItsState() {
        wifi("\"Home\"");
        launch();
        // Wi-Fi maps to 1; the table below gives the mobile values.
        assertEquals(1, presenter().getNetworkState());

        // Pairs of subtype and expected state. UNKNOWN shares EDGE's state 4.
        int[][] mobile = {
                {TelephonyManager.NETWORK_TYPE_LTE, 2},
                {TelephonyManager.NETWORK_TYPE_UMTS, 3},
                {TelephonyManager.NETWORK_TYPE_EDGE, 4},
                {TelephonyManager.NETWORK_TYPE_UNKNOWN, 4}};
        for (int[] row : mobile) {
            network(ConnectivityManager.TYPE_MOBILE, row[0]);
            presenter().refreshStatus();
            assertEquals(row[1], presenter().getNetworkState());
        }
        // After the last pair, UNKNOWN, the ball shows the unknown label.
        assertEquals(app.getString(R.string.common_unknown), text(R.id.tv_ball_info));

        noNetwork();
        presenter().refreshStatus();
        // No active network maps to 5.
        assertEquals(5, presenter().getNetworkState());
    }

    @Test
    public void noConnectionShowsItsTextsAndTheBallOpensWifiSettings() {
        noNetwork();
        // Registers an activity for ACTION_WIFI_SETTINGS, so that intent resolves in the package
        // manager during the test.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        launch();

        assertEquals(app.getString(R.string.home_go_to_connection), text(R.id.tv_ball_info));
        assertEquals(View.GONE, home.findViewById(R.id.tv_ball_info2).getVisibility());
        assertEquals(app.getString(R.string.home_no_connection), text(R.id.tv_wifi_name));
        assertEquals(app.getString(R.string.home_connection_status_name), text(R.id.tv_wifi_connect_status));
        assertFalse(home.findViewById(R.id.tv_wifi_speed_status).isEnabled());

        click(R.id.iv_ball);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void networkBroadcastsRefreshTheScreenWhileResumed() {
        wifi("\"Home\"");
        launch();

        noNetwork();
        // EXTRA_NO_CONNECTIVITY set to true matches a broadcast sent when the connection is lost.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.home_no_connection), text(R.id.tv_wifi_name));

        wifi("\"Office\"");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_BSSID, "02:00:00:00:00:01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.home_wifi_connected, "Office"), text(R.id.tv_wifi_name));

        // While paused, the broadcast below must leave the name on Office.
        controller.pause();
        noNetwork();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.home_wifi_connected, "Office"), text(R.id.tv_wifi_name));

        // A broadcast without extras refreshes too.
        controller.resume();
        wifi("\"Cafe\"");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.home_wifi_connected, "Cafe"), text(R.id.tv_wifi_name));
    }

    @Test
    public void pausedDuringTheLastCircleTheAnimationsStayStopped() {
        // With the choreographer paused, animation frames advance only as idleFor moves the looper
        // clock.
        ShadowChoreographer.setPaused(true);
        wifi("\"Home\"");
        launch();
        // Circle three fades from about 2000 to 2700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        // Pausing mid-fade. Ten more seconds would let any restarted animation run, yet the pulse
        // animator field must be null.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(ReflectionHelpers.getField(home, "ballPulseAnimator"));
    }

    @Test
    public void onWifiTheBallAndEveryStatusRowOpenWifiDetect() {
        wifi("\"Home\"");
        launch();
        int[] targets = {R.id.iv_ball, R.id.tv_wifi_connect_status, R.id.tv_wifi_safe_status,
                R.id.tv_wifi_speed_status};
        for (int id : targets) {
            click(id);
            assertEquals(WifiDetectActivity.class.getName(), nextStarted());
            // Pause and resume between taps, as leaving for the started page and coming back
            // would.
            controller.pause().resume();
        }
    }

    @Test
    public void onMobileTheSpeedRowAsksConsentAndOkOpensMobileDetect() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        launch();

        // On mobile the tap only shows a consent dialog; nothing starts until it is accepted.
        click(R.id.tv_wifi_speed_status);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(nextStarted());
        consent.findViewById(R.id.tv_consent_negative).performClick();
        assertFalse(consent.isShowing());
        // Cancelling closes the dialog and starts nothing.
        assertNull(nextStarted());

        // The ball asks for the same consent, and accepting opens mobile detection.
        click(R.id.iv_ball);
        consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_consent_positive).performClick();
        assertEquals(MobileDetectActivity.class.getName(), nextStarted());
    }

    @Test
    public void trafficButtonNeedsASim() {
        wifi("\"Home\"");
        // The SIM state is read at click time, so it can change between taps.
        simState(TelephonyManager.SIM_STATE_ABSENT);
        launch();
        click(R.id.tv_network_traffic_management);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.home_tips_no_sim_card), ShadowToast.getTextOfLatestToast());

        simState(TelephonyManager.SIM_STATE_READY);
        click(R.id.tv_network_traffic_management);
        assertEquals(FlowIndexActivity.class.getName(), nextStarted());
    }

    @Test
    public void boostButtonAndNeedBoostOpenLoadingSpeed() {
        noNetwork();
        launch();
        click(R.id.tv_network_advance);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.home_tips_no_connection), ShadowToast.getTextOfLatestToast());

        wifi("\"Home\"");
        // Pause and resume so the screen picks up the new network before the next tap.
        controller.pause().resume();
        click(R.id.tv_network_advance);
        assertEquals(LoadingSpeedActivity.class.getName(), nextStarted());

        // The notification's tap asks for a boost with the need_boost extra.
        launch(new Intent(app, MainActivity.class).putExtra("need_boost", true));
        assertEquals(LoadingSpeedActivity.class.getName(), nextStarted());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsExit() throws InterruptedException {
        wifi("\"Home\"");
        launch();
        home.onBackPressed();
        assertEquals(app.getString(R.string.home_double_click_exit_app_tips), ShadowToast.getTextOfLatestToast());
        // The app reads the wall clock.
        Thread.sleep(2100);
        // 2100 ms after the first press is past the two-second window, so this press counts as a
        // first press again and shows a second toast.
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());

        // Within the window of the second press: the screen finishes without another toast.
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeButtonOpensTheDrawerAndItsItemsOpenTheirPages() throws InterruptedException {
        wifi("\"Home\"");
        launch();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dl_drawer);
        // Whether the drawer is open is checked only after settle, because it slides over several
        // frames.
        click(R.id.ib_home);
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        Object[][] items = {
                {R.id.tv_drawer_network_advance, RubNetWorkActivity.class},
                {R.id.tv_drawer_about, AboutActivity.class},
                {R.id.tv_drawer_feedback, MenuFeedbackActivity.class},
                {R.id.tv_drawer_setting, SettingActivity.class}};
        // Each item starts its own page. The taps land on different items, so no wait is needed
        // between them.
        for (Object[] item : items) {
            click((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), nextStarted());
        }
        // a quick second tap starts nothing
        click(R.id.tv_drawer_setting);
        assertNull(nextStarted());

        // With no network, the scan item must open the no-network page instead.
        noNetwork();
        // A second tap on the same item counts once 300 ms have passed on the wall clock.
        Thread.sleep(350);
        click(R.id.tv_drawer_network_advance);
        assertEquals(NoneNetActivity.class.getName(), nextStarted());
        // Once frames run, the drawer must be closed after the item opened its page.
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
