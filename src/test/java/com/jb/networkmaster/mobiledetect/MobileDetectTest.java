/*
 * Checks the mobile speed test screen from start to finish. start() builds and resumes
 * MobileDetectActivity, then idles the main looper past its intro animation. runUntilResult() then
 * alternates real sleeps with looper idling until the status text leaves the checking message. The
 * tests read the stored AppTrafficSnapshot, the result Intent the activity started and the pointer
 * rotation. The base class's server field serves the downloads and can be told to fail or asked
 * how many connections are open. The measurement runs on the real clock, so every wait is real
 * time and bounded by a timeout.
 */
package com.jb.networkmaster.mobiledetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultActivity;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;
import com.jb.networkmaster.homepage.NetworkStatusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServerTestBase;
import unnamed.AppTrafficSnapshot;
import unnamed.ServiceLocator;
import unnamed.SpeedFormatter;

/**
 * Mobile speed test: MobileDetectActivity runs WifiSpeedDetector/SpeedTester against the stand-in
 * download server (16 connections at 64 KiB/s, about 1 MiB/s).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDetectTest extends StandInServerTestBase {
    /** The key the result is stored under when the SIM gives no line number (always here). */
    private static final String KEY = "com.jb.networkmaster";

    /** Job 1: gauge intro, progress on pointer and text, stored result, home reads it, result screen. */
    @Test
    public void speedTestStoresSpeedAndOpensResult() throws Exception {
        // start() has already idled past the intro of about 3.2 s, so the gauge labels and the
        // pointer must be visible and the outer circle fully opaque.
        MobileDetectActivity activity = start().get();
        TextView status = (TextView) activity.findViewById(R.id.tv_mobile_detect_status_speed);
        View pointer = activity.findViewById(R.id.iv_mobile_detect_speed_pointer);
        TextView speedText = (TextView) activity.findViewById(R.id.tv_mobile_detect_speed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_mobile_detect_speed_mark_50_0mb).getVisibility());
        assertEquals(View.VISIBLE, pointer.getVisibility());
        ImageView outerCircle = (ImageView) activity.findViewById(R.id.iv_mobile_detect_speed_circle3);
        assertEquals(255, outerCircle.getImageAlpha());
        assertEquals(1f, outerCircle.getAlpha(), 0f);

        assertEquals(app.getString(R.string.mobile_detect_mobile_speed_checking), status.getText().toString());
        // The run gets 14 s of real time at most. At the server's rate of about 1 MiB/s, the
        // pointer must have passed 60 degrees in at least one 500 ms sample.
        float maxRotation = runUntilResult(status, 14000);
        assertTrue("pointer moved: " + maxRotation, maxRotation >= 60);
        // The speed text is a number followed by a space and a KB or MB unit.
        assertTrue(speedText.getText().toString().matches("[0-9.]+ (KB|MB)"));

        AppTrafficSnapshot saved = ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(KEY);
        assertNotNull(saved);
        // The bounds of 256 KiB/s and 2 MiB/s bracket the server's rate of about 1 MiB/s loosely
        // enough to tolerate timing jitter.
        assertTrue("speed " + saved.speed, saved.speed > 256 * 1024 && saved.speed < 2 * 1024 * 1024);
        // The status shows the stored value through common_speed_style, so what is shown and what
        // is stored must agree exactly.
        assertEquals(app.getString(R.string.common_speed_style, SpeedFormatter.formatSpeed(saved.speed)),
                status.getText().toString());
        // home looks the record up under its own key
        NetworkStatusProvider home = new NetworkStatusProvider();
        // The key from getSubscriberId() must reach the record stored under KEY, otherwise this
        // read returns a different speed.
        assertEquals(saved.speed, home.getSpeedRecord(home.getSubscriberId()).speed);

        // The result screen opens after a delay, and 2 s of looper time lets it start and the
        // activity finish.
        idle(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        WiFiScanResultBean bean = resultBean(next);
        // A mobile result is flagged not connected and successful, and it carries the same speed
        // that was stored.
        assertFalse(bean.getConnected());
        assertTrue(bean.getSuccess());
        assertEquals(saved.speed, bean.getSpeed());
        assertTrue(activity.isFinishing());
        WiFiScanResultActivity result = Robolectric.buildActivity(WiFiScanResultActivity.class, next).setup().get();
        // The result screen formats the speed as a size with "ps" appended, so the expected string
        // is built from the same saved value.
        String shown = SpeedFormatter.formatSize(saved.speed) + "ps";
        assertTrue(shown, showsText(result.getWindow().getDecorView(), shown));
    }

    /** Job 1, error path: every download fails, so the last progress (0) is the result. */
    @Test
    public void failedDownloadsReportZero() throws Exception {
        // With every download failing, the run ends well before a full measurement, so 6 s is
        // enough.
        server.setDownloadFails(true);
        MobileDetectActivity activity = start().get();
        runUntilResult((TextView) activity.findViewById(R.id.tv_mobile_detect_status_speed), 6000);
        // The last progress value, 0, is still stored as a result rather than leaving no record.
        assertEquals(0, ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(KEY).speed);
        idle(2000);
        assertEquals(0, resultBean(shadowOf(activity).getNextStartedActivity()).getSpeed());
    }

    /**
     * Jobs 2 and 3: back, or leaving the screen, stops the test and closes its downloads; nothing
     * is stored or opened.
     */
    @Test
    public void backOrLeavingStopsTheTest() throws Exception {
        MobileDetectActivity activity = start().get();
        // Back is pressed only after the server has seen a request, so there are live connections
        // that must be closed.
        waitForDownloads();
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        // Connections close asynchronously, so this polls for up to 40 × 50 ms = 2 s until none
        // are open.
        for (int i = 0; i < 40 && server.getOpenDownloads() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, server.getOpenDownloads());
        // 16 s of looper time is longer than a whole run, so any timer left behind would already
        // have stored a result or started a screen.
        idle(16000);
        assertNull(ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(KEY));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ActivityController<MobileDetectActivity> controller = start();
        // Pausing alone, without pressing back, must also finish the activity and stop the test.
        controller.pause();
        assertTrue(controller.get().isFinishing());
        idle(16000);
        assertNull(ServiceLocator.getInstance().getLocationHelper().findTrafficSnapshot(KEY));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The pointer angle: 20 degrees a mark, read from the mark labels, in bits per second. */
    @Test
    public void pointerAngleFollowsTheMarks() {
        // created only: not resumed, so the intro and the test itself don't start
        MobileDetectActivity activity = Robolectric.buildActivity(MobileDetectActivity.class,
                new Intent(app, MobileDetectActivity.class)).create().get();
        View pointer = activity.findViewById(R.id.iv_mobile_detect_speed_pointer);
        // 1 MiB/s is 8 Mbit/s, which lies between the 6.0MB and 12.0MB marks, and the pointer
        // settles at 126 degrees.
        activity.onProgress(1024 * 1024); // 8 Mbit: between 6.0MB and 12.0MB
        idle(500);
        assertEquals(126f, pointer.getRotation(), 0.01f);
        assertEquals("1 MB", ((TextView) activity.findViewById(R.id.tv_mobile_detect_speed)).getText().toString());
        // 38400 B/s × 8 = 307200 bit/s, or 300 Kbit/s at 1024 per K. That is halfway between the
        // 200KB and 400KB marks, so the angle lands midway between them at 30 degrees.
        activity.onProgress(38400); // between 200KB and 400KB
        idle(500);
        assertEquals(30f, pointer.getRotation(), 0.01f);
        activity.onProgress(0);
        // The two moves run in turn rather than the second replacing the first, so after 1 s the
        // pointer rests at the last target, 126.
        activity.onProgress(1024 * 1024); // queued: runs after the one to 0
        idle(1000);
        assertEquals(126f, pointer.getRotation(), 0.01f);
        activity.onProgress(0);
        idle(500);
        // 7 MiB/s is 56 Mbit/s, above the top mark, so the angle left by the previous move to 0
        // remains.
        activity.onProgress(7 * 1024 * 1024); // above the last mark: the pointer stays
        idle(500);
        assertEquals(0f, pointer.getRotation(), 0.01f);
    }

    private ActivityController<MobileDetectActivity> start() {
        // setup() creates, starts and resumes the activity, and resuming is what begins the intro
        // and then the test.
        ActivityController<MobileDetectActivity> controller = Robolectric.buildActivity(MobileDetectActivity.class,
                new Intent(app, MobileDetectActivity.class)).setup();
        // 300 ms wait, dot, pointer, circles, then the ten marks: the test starts after about 3.2 s
        idle(4000);
        return controller;
    }

    /**
     * SpeedTester times with the real clock: the main looper is advanced in step with real time
     * until the status shows the result. Returns the largest pointer angle seen.
     */
    private float runUntilResult(TextView status, long timeoutMs) throws InterruptedException {
        String checking = app.getString(R.string.mobile_detect_mobile_speed_checking);
        View pointer = status.getRootView().findViewById(R.id.iv_mobile_detect_speed_pointer);
        float maxRotation = 0;
        long end = System.currentTimeMillis() + timeoutMs;
        // Each round sleeps 500 ms of real time and idles 500 ms of looper time, so both clocks
        // advance together. The pointer is sampled once per round, so the maximum is only as fine
        // as those steps.
        while (checking.equals(status.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            idle(500);
            maxRotation = Math.max(maxRotation, pointer.getRotation());
        }
        // Fails if the timeout ran out while the status still read the checking message.
        assertFalse("no result in time", checking.equals(status.getText().toString()));
        return maxRotation;
    }

    private void waitForDownloads() throws InterruptedException {
        // Polls for up to 40 × 50 ms = 2 s until the server has received its first download
        // request.
        for (int i = 0; i < 40 && server.getDownloadRequests() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.getDownloadRequests() > 0);
    }

    private static WiFiScanResultBean resultBean(Intent next) {
        assertEquals(WiFiScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The result bean travels as the Parcelable "result" inside the Bundle extra "WiFiState".
        return next.getBundleExtra("WiFiState").getParcelable("result");
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; it
     * returns on the first match.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(long ms) {
        // Only the main looper's virtual clock moves here; background threads still run on real
        // time, which is why callers pair this with Thread.sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
