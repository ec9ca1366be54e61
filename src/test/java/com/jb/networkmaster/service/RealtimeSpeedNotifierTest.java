/*
 * Checks the notification that RealTimeNetworkSpeedService and RealtimeSpeedNotifier post under id
 * 100. The @Before method connects to a Wi-Fi network named Home, and network() swaps the active
 * connection afterwards. Tests either drive the service through its start commands or call the
 * notifier's private tick() through ReflectionHelpers. posted(), shown() and tapIntent() read back
 * the posted notification, its inflated RemoteViews and the intent behind a tap. countBytes()
 * replaces the byte counters in ServiceLocator so the shown speed can be checked against known
 * numbers.
 */
package com.jb.networkmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DefaultSystemInfoProvider;
import unnamed.PreferenceStore;
import unnamed.RealtimeSpeedNotifier;
import unnamed.ServiceLocator;
import unnamed.SpeedFormatter;

/**
 * The real-time speed notification (issue 10, job 4): started with the app, what each tick
 * posts, where a tap leads, and the speed taken from the byte counters.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeSpeedNotifierTest {

    /**
     * One hour in milliseconds, used to place the first-launch and last-boost times relative to
     * now.
     */
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference store holds the first-launch and last-boost times that change the status
     * the notifier shows.
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Marks the connection as connected with the given type and subtype. The subtype decides the
     * name shown for mobile data, for example LTE appears as "4G".
     */
    private void network(int type, int subtype) {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void onHomeWifi() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is quoted as the platform reports it, and the notification is expected to show
        // it without the quotes, as "Home".
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(wifiManager).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under id 100, and both the polling loop and the
        // cancel check rely on that.
        return shadowOf(manager).getNotification(100);
    }

    /** The notification's views as the shade would inflate them. */
    private View shown() {
        // Inflates the RemoteViews into a throwaway FrameLayout parent, so the texts and colours
        // can be read as ordinary views.
        return posted().contentView.apply(app, new FrameLayout(app));
    }

    private static TextView text(View views, int id) {
        return (TextView) views.findViewById(id);
    }

    private Intent tapIntent() {
        // The Intent saved inside the notification's PendingIntent, which is what a tap would
        // launch.
        return shadowOf(posted().contentIntent).getSavedIntent();
    }

    @Test
    public void startedWithTheAppItPostsTheSpeedAndCommandTwoCancelsIt() throws Exception {
        // Starting the application also starts other services, so this skips them until it reaches
        // RealTimeNetworkSpeedService. It ends with null if that service never started.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !RealTimeNetworkSpeedService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        ServiceController<RealTimeNetworkSpeedService> service =
                Robolectric.buildService(RealTimeNetworkSpeedService.class, start).create().startCommand(0, 1);

        // Posting happens off the test thread, so this polls in real time for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (posted() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Notification notification = posted();
        assertNotNull(notification);
        // FLAG_NO_CLEAR keeps the user from dismissing the notification.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        View views = shown();
        assertEquals("Home", text(views, R.id.tv_notification_wifi_name).getText().toString());
        assertEquals(app.getString(R.string.notification_status_good_desc),
                text(views, R.id.tv_notification_wifi_status_desc).getText().toString());
        assertTrue(text(views, R.id.tv_notification_speed).getText().toString().endsWith("/s"));
        Intent tap = tapIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A tap opens MainActivity with home_from set to 2 and need_boost false, matching the good
        // status shown.
        assertEquals(2, tap.getIntExtra("home_from", 0));
        assertFalse(tap.getBooleanExtra("need_boost", true));

        // Command 2 cancels the notification, and the 100 ms sleep gives that time to take effect
        // before posted() must return null.
        service.withIntent(RealTimeNetworkSpeedService.buildCommandIntent(app, 2, null)).startCommand(0, 2);
        Thread.sleep(100);
        assertNull(posted());
        service.destroy();
    }

    /**
     * The status text and the speed text share one colour. The default passed to getBooleanExtra
     * is the opposite of the expected value, so a missing need_boost extra fails the check.
     */
    private void assertStatus(String name, int status, int color, boolean needBoost) {
        View views = shown();
        assertEquals(name, text(views, R.id.tv_notification_wifi_name).getText().toString());
        TextView statusText = text(views, R.id.tv_notification_wifi_status_desc);
        assertEquals(app.getString(status), statusText.getText().toString());
        assertEquals(app.getResources().getColor(color), statusText.getCurrentTextColor());
        assertEquals(app.getResources().getColor(color), text(views, R.id.tv_notification_speed).getCurrentTextColor());
        assertEquals(needBoost, tapIntent().getBooleanExtra("need_boost", !needBoost));
    }

    @Test
    public void statusFollowsTheConnectionAndTheLastBoost() {
        RealtimeSpeedNotifier notifier = new RealtimeSpeedNotifier(app);
        long now = System.currentTimeMillis();

        // With no active network, the name falls back to app_name, and the status asks for a boost
        // in the no-connection colour.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        assertStatus(app.getString(R.string.app_name), R.string.notification_status_no_connected,
                R.color.notification_speed_status_no_connection_text_color, true);

        // Never boosted: the first launch counts.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // With no boost ever recorded, a first launch 25 hours ago makes an LTE connection show
        // that it needs protection.
        prefs.putLong("key_first_launch_time", now - 25 * HOUR);
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        assertStatus("4G", R.string.notification_status_need_protected_desc,
                R.color.notification_speed_status_need_protection_text_color, true);

        // A boost one hour ago takes precedence over the old first launch and turns the status
        // good, with need_boost false.
        prefs.putLong("key_last_network_boost_time", now - HOUR);
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        assertStatus("4G", R.string.notification_status_good_desc,
                R.color.notification_speed_status_good_text_color, false);

        network(ConnectivityManager.TYPE_WIFI, 0);
        // On Wi-Fi, a boost 25 hours old brings back the need-protection status.
        prefs.putLong("key_last_network_boost_time", now - 25 * HOUR);
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        assertStatus("Home", R.string.notification_status_need_protected_desc,
                R.color.notification_speed_status_need_protection_text_color, true);
        notifier.stop();
    }

    /**
     * Counters returned by the provider that countBytes() installs; tests change them between
     * ticks.
     */
    private long rx = 5000;
    private long loopback = 1000;

    private void countBytes() {
        // Swaps the private systemInfoProvider field of the ServiceLocator singleton for a
        // subclass. Its two overrides return the current rx and loopback values, and every other
        // method comes from DefaultSystemInfoProvider.
        ReflectionHelpers.setField(ServiceLocator.getInstance(), "systemInfoProvider",
                new DefaultSystemInfoProvider(app) {
                    @Override
                    public long getTotalRxBytes() {
                        return rx;
                    }

                    @Override
                    public long getLoopbackRxBytes() {
                        return loopback;
                    }
                });
    }

    private String speedShown() {
        return text(shown(), R.id.tv_notification_speed).getText().toString();
    }

    @Test
    public void speedIsTheReceivedBytesLessLoopbackPerSecond() {
        countBytes();
        RealtimeSpeedNotifier notifier = new RealtimeSpeedNotifier(app);

        // The first tick only sets the baseline; loopback bytes counted before start are not
        // taken off.
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        // The baseline tick has nothing to compare against, so it shows a speed of 0.
        assertEquals(app.getString(R.string.common_speed_style, SpeedFormatter.formatSpeed(0)), speedShown());

        // 1.5 MB/s over 3 s, plus loopback traffic that is not network speed.
        rx += 3 * 1572864 + 300000;
        // rx grows by 4718592 + 300000 and loopback by 300000, leaving 4718592 network bytes.
        loopback += 300000;
        // Moving lastUpdateTime back 3000 ms makes the interval 3 s, so 4718592 / 3 = 1572864 B/s,
        // which is 1.5 MiB/s and shows as "1.5 MB/s".
        ReflectionHelpers.setField(notifier, "lastUpdateTime", System.currentTimeMillis() - 3000);
        ReflectionHelpers.callInstanceMethod(notifier, "tick");
        assertEquals("1.5 MB/s", speedShown());
        notifier.stop();
    }

    /** Settings sends the start command twice: the ticks stay 3 s apart, and none reads 0. */
    @Test
    public void twoStartCommandsKeepOneScheduleAndTheSpeedShows() throws Exception {
        countBytes();
        Intent start = RealTimeNetworkSpeedService.buildCommandIntent(app, 1, null);
        ServiceController<RealTimeNetworkSpeedService> service =
                Robolectric.buildService(RealTimeNetworkSpeedService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        // After 600 ms only the baseline tick has run, so the speed shown is still 0.
        Thread.sleep(600);
        String zero = app.getString(R.string.common_speed_style, SpeedFormatter.formatSpeed(0));
        assertEquals(zero, speedShown());

        // 4718592 new bytes arriving before the next tick, about 3 s later, show as about 1.5
        // MB/s.
        rx += 3 * 1572864;
        long deadline = System.currentTimeMillis() + 5000;
        while (zero.equals(speedShown()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets any tick from a second schedule land. Such a tick would see no new
        // bytes and show 0, so the MB/s check would fail if the schedule were doubled.
        Thread.sleep(300);
        assertTrue(speedShown(), speedShown().endsWith("MB/s"));
        service.destroy();
    }
}
