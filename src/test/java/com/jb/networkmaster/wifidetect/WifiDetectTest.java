/*
 * Drives the Wi-Fi detection screen under Robolectric against StandInServer, which acts as the
 * HTTP proxy, and steps the main looper by hand. Where the screen waits on real threads (the
 * probe, the speed test), the looper steps are mixed with short real sleeps. Each test joins a
 * Wi-Fi network through joinWifi and opens WifiDetectActivity. It then either runs the screen
 * through runDetection until the result screen starts, or stops it early by back or pause.
 * Assertions read the check icons by drawable resource, the bean handed to WiFiScanResultActivity,
 * the records stored under BSSID through ServiceLocator, and the events read back through
 * e.getEvents.
 */
package com.jb.networkmaster.wifidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.privacy.PrivacyHelper;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultActivity;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;
import com.jb.networkmaster.homepage.MainActivity;
import com.sytadex.go.gostaticsdk.e;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import standin.StandInServer;
import standin.StandInServerTestBase;
import unnamed.AppTrafficSnapshot;
import unnamed.ConnectionRecord;
import unnamed.ServiceLocator;

/**
 * Wi-Fi detection from home: the checks against the stand-in server (probe, download), what is
 * stored, and leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectTest extends StandInServerTestBase {

    /**
     * Speed the detection should report when every download succeeds: 16 connections at
     * StandInServer.DEFAULT_RATE each. The failing test also counts exactly 16 download requests.
     */
    private static final long EXPECTED_SPEED = 16L * StandInServer.DEFAULT_RATE;

    @Before
    public void setUp() throws Exception {
        PrivacyHelper.setPrivacyAgreed();
        // Also called between the two exit checks of backAndLeavingStopTheDetection, so that
        // assertExitEvent only finds events from the screen under test.
        e.clearEvents();
        // Running animations must not push the virtual clock ahead: frames follow idleFor only.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void passingDetectionFromHomeReachesSuccessAndStoresResults() throws Exception {
        // WPA_PSK with no WEP key and no network id offset; the base class makes this the active
        // connection and gives it BSSID.
        joinWifi("HomeNet", WifiConfiguration.KeyMgmt.WPA_PSK, null, 0);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The click only records the start request, so the intent is read back and the detection
        // activity is built from it by hand.
        home.get().findViewById(R.id.iv_ball).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WifiDetectActivity.class.getName(), open.getComponent().getClassName());

        WifiDetectActivity detect = Robolectric.buildActivity(WifiDetectActivity.class, open).setup().get();
        // Returns the intent for the result screen; by then the detection activity must already be
        // finishing.
        Intent result = runDetection(detect);

        // Each row is judged by the resource its icon drawable was created from. All four succeed
        // here because the server keeps its default probe answer and download behaviour.
        assertCheck(detect, R.id.iv_wifi_detect_wifi_available_check_status, R.drawable.wifi_detect_check_success);
        assertCheck(detect, R.id.iv_wifi_detect_wifi_portal_check_status, R.drawable.wifi_detect_check_success);
        assertCheck(detect, R.id.iv_wifi_detect_internet_available_check_status, R.drawable.wifi_detect_check_success);
        assertCheck(detect, R.id.iv_wifi_detect_wifi_security_check_status, R.drawable.wifi_detect_check_success);
        assertEquals(app.getString(R.string.wifi_detect_wifi_security_success), text(detect, R.id.tv_wifi_detect_status_safe));
        // 16 connections at 64 KiB/s: about 1 MiB/s, which puts the pointer near 126 degrees.
        float angle = detect.findViewById(R.id.iv_wifi_detect_speed_pointer).getRotation();
        // The window 105 to 130 allows for the real-time spread of the measured speed around the
        // expected pointer angle.
        assertTrue("pointer " + angle, angle > 105 && angle <= 130);

        assertEquals(WiFiScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The bean travels as the parcelable "result" inside the bundle extra "WiFiState".
        WiFiScanResultBean bean = result.getBundleExtra("WiFiState").getParcelable("result");
        assertTrue(bean.getSuccess());
        long speed = bean.getSpeed();
        // The measured speed may fall at most 25 % below EXPECTED_SPEED and at most 2 % above it.
        // With EXPECTED_SPEED = 16 × rate, for example, anything from 12 × rate to 16.32 × rate
        // passes.
        assertTrue("speed " + speed, speed > EXPECTED_SPEED * 0.75 && speed <= EXPECTED_SPEED * 1.02);

        // Records are keyed by the joined BSSID; this run stores type 3, the failing run type 1.
        ConnectionRecord record = ServiceLocator.getInstance().getWifiScanDao().loadScanResult(BSSID);
        assertEquals(3, record.type);
        AppTrafficSnapshot snapshot = ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(BSSID);
        // The stored snapshot holds exactly the speed carried by the bean, so both come from the
        // same measurement.
        assertEquals(speed, snapshot.speed);

        // Back on home the Wi-Fi rows read the stored records.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity reads the stored results; the speed row must match SpeedFormatter's
        // output wrapped in common_speed_style.
        assertEquals(app.getString(R.string.home_wifi_safe), text(again, R.id.tv_wifi_safe_status));
        assertEquals(app.getString(R.string.common_speed_style, unnamed.SpeedFormatter.format(speed)),
                text(again, R.id.tv_wifi_speed_status));
    }

    @Test
    public void failingDetectionBehindPortalReachesFailPage() throws Exception {
        // Open network (KeyMgmt.NONE). The probe gets the portal answer and every download fails,
        // so every check after availability fails.
        joinWifi("CafeNet", WifiConfiguration.KeyMgmt.NONE, null, 0);
        server.setProbeAnswer(StandInServer.PROBE_PORTAL);
        server.setDownloadFails(true);

        // Built from a plain explicit intent rather than from the home screen's click.
        WifiDetectActivity detect = Robolectric.buildActivity(WifiDetectActivity.class,
                new Intent(app, WifiDetectActivity.class)).setup().get();
        Intent result = runDetection(detect);

        assertCheck(detect, R.id.iv_wifi_detect_wifi_available_check_status, R.drawable.wifi_detect_check_success);
        // Availability still passes; the portal, internet and security rows all show the failed
        // icon.
        assertCheck(detect, R.id.iv_wifi_detect_wifi_portal_check_status, R.drawable.wifi_detect_check_failed);
        assertCheck(detect, R.id.iv_wifi_detect_internet_available_check_status, R.drawable.wifi_detect_check_failed);
        assertCheck(detect, R.id.iv_wifi_detect_wifi_security_check_status, R.drawable.wifi_detect_check_failed);
        assertEquals(app.getString(R.string.wifi_detect_wifi_connected_failed), text(detect, R.id.tv_wifi_detect_status_signal));
        // The speed test still sends all 16 downloads even though each one fails.
        assertEquals(16, server.getDownloadRequests());

        WiFiScanResultBean bean = result.getBundleExtra("WiFiState").getParcelable("result");
        assertFalse(bean.getSuccess());
        // A failed detection reports speed 0. The same 0 is stored in the traffic snapshot below.
        assertEquals(0, bean.getSpeed());
        List<String> messages = bean.getMessages();
        // Three issue texts; the first names the portal and the third the security problem.
        assertEquals(3, messages.size());
        assertEquals(app.getString(R.string.wifi_detect_issue_desc_has_portal), messages.get(0));
        assertEquals(app.getString(R.string.wifi_detect_issue_desc_bad_security), messages.get(2));

        // The failing outcome is stored under the same BSSID as type 1, next to a zero-speed
        // snapshot.
        assertEquals(1, ServiceLocator.getInstance().getWifiScanDao().loadScanResult(BSSID).type);
        assertEquals(0, ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(BSSID).speed);
    }

    @Test
    public void backAndLeavingStopTheDetection() throws Exception {
        joinWifi("HomeNet", WifiConfiguration.KeyMgmt.WPA_PSK, null, 0);

        // Waits until the title shows the connection test, so the back click lands while the
        // checks are running.
        WifiDetectActivity first = startDetection();
        // The on-screen back button must finish the screen and log detect_animation_exit with
        // value "1".
        first.findViewById(R.id.ib_back).performClick();
        assertTrue(first.isFinishing());
        assertExitEvent("1");

        e.clearEvents();
        ActivityController<WifiDetectActivity> second = Robolectric.buildActivity(WifiDetectActivity.class,
                new Intent(app, WifiDetectActivity.class)).setup();
        // The system back key logs value "2", separately from the button.
        second.get().onBackPressed();
        assertTrue(second.get().isFinishing());
        assertExitEvent("2");
        // Pausing after the finish moves the second screen on in its lifecycle, like leaving it
        // would.
        second.pause();

        ActivityController<WifiDetectActivity> third = Robolectric.buildActivity(WifiDetectActivity.class,
                new Intent(app, WifiDetectActivity.class)).setup();
        // Two seconds into the checks, the third screen is paused without any back press; the
        // pause alone must finish it.
        runFor(2000);
        third.pause();
        assertTrue(third.get().isFinishing());

        // Nothing runs on: no speed test starts and no result screen opens.
        runFor(40000);
        // Even after 40 s more of looper time, none of the three screens reached the speed test or
        // opened the result screen.
        assertEquals(0, server.getDownloadRequests());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        assertNull(shadowOf(third.get()).getNextStartedActivity());
    }

    @Test
    public void connectionResultInThePauseBetweenRingCyclesStartsTheSecurityRingsOnce() {
        // The looper is stepped in 100 ms units here without real sleeps, so only handler delays
        // move the screen on.
        joinWifi("HomeNet", WifiConfiguration.KeyMgmt.WPA_PSK, null, 0);
        // The probe does not answer: the checks end after the 10 s wait, in the rings' 1.5 s pause.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            // Drops every AsyncTask, so background work never runs and never answers.
            public void execute(Runnable task) {
            }
        });
        WifiDetectActivity detect = Robolectric.buildActivity(WifiDetectActivity.class,
                new Intent(app, WifiDetectActivity.class)).setup().get();
        // Waits up to 250 steps of 100 ms (25 s of looper time) for the security row to show its
        // checking text.
        TextView safe = (TextView) detect.findViewById(R.id.tv_wifi_detect_status_safe);
        String checking = app.getString(R.string.wifi_detect_wifi_security_checking);
        for (int i = 0; i < 250 && !checking.contentEquals(safe.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Phase A spins until the security result comes (4 s); phase B does not join it.
        for (int i = 0; i < 35; i++) {
            // 35 steps of 100 ms cover 3.5 s after the checking text appears. Through all of it
            // the text must stay unchanged and phase B must not run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Reads the private circle34Animator field by reflection; null counts as phase B never
            // started.
            ValueAnimator phaseB = ReflectionHelpers.getField(detect, "circle34Animator");
            assertEquals(checking, safe.getText().toString());
            assertFalse(phaseB != null && phaseB.isRunning());
        }
    }

    /** Opens the screen and runs it until the connection checks have started. */
    private WifiDetectActivity startDetection() throws InterruptedException {
        WifiDetectActivity detect = Robolectric.buildActivity(WifiDetectActivity.class,
                new Intent(app, WifiDetectActivity.class)).setup().get();
        TextView title = (TextView) detect.findViewById(R.id.tv_home_title);
        String checking = app.getString(R.string.wifi_detect_title_connection_test);
        // Up to 50 steps of runFor(100), so at most 5 s of looper time, before the title must read
        // the connection-test text.
        for (int i = 0; i < 50 && !checking.contentEquals(title.getText()); i++) {
            runFor(100);
        }
        assertEquals(checking, title.getText().toString());
        return detect;
    }

    /** Moves the main looper on, 100 ms at a time, with a short real pause for background work. */
    private static void runFor(long millis) throws InterruptedException {
        // Steps in units of 100 ms, so a value that is not a multiple rounds up; runFor(150), for
        // example, idles 200 ms.
        for (long t = 0; t < millis; t += 100) {
            // The real 5 ms pause gives background threads time to post their results before the
            // next step.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the screen until it starts the result screen; returns that intent. */
    private static Intent runDetection(Activity detect) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View speedText = detect.findViewById(R.id.tv_wifi_detect_speed);
        // Up to the speed test the steps wait on handler delays: virtual time may run ahead, in
        // small real steps so that the probe's answer (a real thread) comes in on time.
        for (int i = 0; i < 600 && speedText.getVisibility() != View.VISIBLE; i++) {
            // At most 600 steps of 100 ms: up to 60 s of looper time, but at least 6 s of real
            // time.
            Thread.sleep(10);
            looper.idleFor(Duration.ofMillis(100));
        }
        // Fails here if the speed text never became visible within the loop's limit.
        assertEquals(View.VISIBLE, speedText.getVisibility());
        // SpeedTester times with the real clock: keep the looper in step with it.
        for (int i = 0; i < 100 && shadowOf(detect).peekNextStartedActivity() == null; i++) {
            // Real and looper time move together in 250 ms steps, for up to 25 s.
            // peekNextStartedActivity leaves the intent in place so it can be read below.
            Thread.sleep(250);
            looper.idleFor(Duration.ofMillis(250));
        }
        // Unlike peek, this takes the intent, so a later getNextStartedActivity on the same
        // activity would return null.
        Intent next = shadowOf(detect).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(detect.isFinishing());
        return next;
    }

    private static void assertCheck(Activity activity, int viewId, int drawableId) {
        ImageView view = (ImageView) activity.findViewById(viewId);
        // Passes only if the icon's current drawable was created from drawableId; comparing
        // drawables directly would not tell resources apart.
        assertEquals(drawableId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int viewId) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Every detect_animation_exit event must carry the given value, and at least one must exist.
     * With none, the final assertTrue fails.
     */
    private static void assertExitEvent(String value) {
        boolean found = false;
        for (Map<String, String> event : e.getEvents()) {
            if ("detect_animation_exit".equals(event.get("name"))) {
                assertEquals(value, event.get("value"));
                found = true;
            }
        }
        assertTrue(found);
    }
}
