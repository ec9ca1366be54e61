/*
 * Robolectric tests for NetworkFLowMonitorService and the connectivity broadcasts. UidCounters is
 * active through @Config, so setCounters controls what the service reads per uid. Screen and
 * connectivity broadcasts, run on an idled main looper, make the service book counter growth to
 * today's row under the active network's type. A timer tick is reproduced by calling the private
 * updateTraffic(false) and then checkNotification through reflection, in the same order. Other
 * tests check the 1KB growth threshold, counter restarts, offline periods, the timer thread's end
 * on destroy, the plan warnings and the NetworkState events posted to the application's event bus.
 */
package com.jb.networkmaster.function.flowmanagement;

import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.MB;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.addRow;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.app;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.install;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.setCounters;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.setNetwork;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.setPlan;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.todayRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkmaster.function.flowmanagement.receiver.ConnectionChangeReceiver;
import com.jb.networkmaster.function.flowmanagement.service.NetworkFLowMonitorService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import unnamed.AppTrafficRecord;
import unnamed.NetworkState;
import unnamed.ServiceLocator;
import unnamed.TrafficItem;

/** The monitor service (booking, warnings) and the connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlowTestSupport.UidCounters.class)
public class TrafficMonitorTest {

    /**
     * Held so tearDown can destroy the service and end its timer thread; it is null when a test
     * has already destroyed it.
     */
    private ServiceController<NetworkFLowMonitorService> controller;

    @Before
    public void setUp() {
        FlowTestSupport.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private NetworkFLowMonitorService startMonitor() {
        // Runs only onCreate; no start command is delivered.
        controller = Robolectric.buildService(NetworkFLowMonitorService.class).create();
        return controller.get();
    }

    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        // Idling the main looper runs the registered receivers before the test reads any rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the service's timer task runs on each tick. */
    private static void timerTick(NetworkFLowMonitorService service) throws Exception {
        // The method names must match the service's private methods; a rename fails here with
        // NoSuchMethodException.
        Method update = NetworkFLowMonitorService.class.getDeclaredMethod("updateTraffic", boolean.class);
        update.setAccessible(true);
        update.invoke(service, false);
        Method check = NetworkFLowMonitorService.class.getDeclaredMethod("checkNotification");
        check.setAccessible(true);
        check.invoke(service);
    }

    @Test
    public void appStartsMonitorThatBooksGrowthToTodaysRowByNetwork() {
        boolean started = false;
        Intent intent;
        // Drains every service start queued at application start-up, since other services may be
        // started alongside the monitor.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started |= NetworkFLowMonitorService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue("TheApplication starts the monitor", started);

        install("com.example.video", 10100, "Video", true);
        // At the first reading, the row only takes the 5000/1000 totals as its baseline and books
        // nothing.
        setCounters(10100, 5000, 1000);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        startMonitor();

        broadcast(Intent.ACTION_SCREEN_ON);
        TrafficItem row = todayRow("com.example.video");
        assertEquals("Video", row.appName);
        assertEquals(0, row.mobileRx + row.mobileTx + row.wifiRx + row.wifiTx);
        assertEquals(5000, row.lastRx);
        assertEquals(1000, row.lastTx);

        setCounters(10100, 8000, 1500);
        // Growth of 3000 received and 500 sent since the baseline is booked as mobile.
        broadcast(Intent.ACTION_SCREEN_ON);
        row = todayRow("com.example.video");
        assertEquals(3000, row.mobileRx);
        assertEquals(500, row.mobileTx);

        // bytes used before the switch to Wi-Fi still count as mobile
        setCounters(10100, 9000, 1500);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The connectivity change books the 1000 received before the switch as mobile (3000 + 1000
        // = 4000). The next screen event then books 12000 - 9000 = 3000 received and 2500 - 1500 =
        // 1000 sent as Wi-Fi.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        setCounters(10100, 12000, 2500);
        broadcast(Intent.ACTION_SCREEN_OFF);
        row = todayRow("com.example.video");
        assertEquals(4000, row.mobileRx);
        assertEquals(500, row.mobileTx);
        assertEquals(3000, row.wifiRx);
        assertEquals(1000, row.wifiTx);
    }

    /** The app's recorder started on mobile data (the default network) with the Wi-Fi radio on. */
    @Test
    public void recorderBooksGrowthToTheActiveNetworkNotTheWifiRadio() {
        install("com.example.video", 10100, "Video", true);
        setCounters(10100, 3000, 300);
        // The monitor service is not started here; the connectivity broadcasts alone update the
        // recorder's store read through ServiceLocator.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        setCounters(10100, 5000, 500);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // At the switch to Wi-Fi, the first 3000/300 are booked to the network in use before it,
        // mobile. The 2000/200 of growth until the switch back are booked as Wi-Fi.
        for (AppTrafficRecord record : ServiceLocator.getInstance().getTrafficRecordStore().queryAll()) {
            if ("com.example.video".equals(record.packageName)) {
                assertEquals(3000, record.mobileReceived);
                assertEquals(300, record.mobileTransmitted);
                assertEquals(2000, record.wifiReceived);
                assertEquals(200, record.wifiTransmitted);
                return;
            }
        }
        throw new AssertionError("no record");
    }

    /** Sets the chat app's counters, runs one timer pass and reads back its row. */
    private static TrafficItem tickChat(NetworkFLowMonitorService service, long rx, long tx) throws Exception {
        setCounters(10200, rx, tx);
        timerTick(service);
        return todayRow("com.example.chat");
    }

    @Test
    public void timerSkipsGrowthUpTo1KbHandlesCounterResetAndIgnoresOffline() throws Exception {
        install("com.example.chat", 10200, "Chat", true);
        // The first tick only sets the 10000/10000 baseline.
        setCounters(10200, 10000, 10000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        NetworkFLowMonitorService service = startMonitor();
        timerTick(service);

        // Received grew by 500 and sent by 1024; growth of at most 1024 in each direction books
        // nothing and keeps the old baseline.
        TrafficItem row = tickChat(service, 10500, 11024);
        assertEquals(0, row.wifiRx + row.wifiTx);
        assertEquals(10000, row.lastRx);

        // Growth of 1200 and 1025 from the unchanged baseline passes the threshold and is booked,
        // and the baseline moves to the new totals.
        row = tickChat(service, 11200, 11025);
        assertEquals(1200, row.wifiRx);
        assertEquals(1025, row.wifiTx);
        assertEquals(11200, row.lastRx);

        // the counter restarted below its baseline: all of it is new traffic
        row = tickChat(service, 300, 11025);
        // 300 is below the 11200 baseline, so all 300 is counted: 1200 + 300 = 1500, and 300
        // becomes the new baseline.
        assertEquals(1500, row.wifiRx);
        assertEquals(300, row.lastRx);

        // With no active network, even 89700 bytes of growth per direction is not booked to either
        // network.
        setNetwork(-1);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        row = tickChat(service, 90000, 90000);
        assertEquals(1500, row.wifiRx);
        assertEquals(0, row.mobileRx + row.mobileTx);
    }

    @Test
    public void destroyEndsTheSamplingTimer() throws Exception {
        // Threads alive before start are excluded, so only the service's new java.util.Timer
        // thread, named "Timer-" by default, is counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startMonitor();
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        assertEquals(1, timers.size());
        controller.destroy();
        controller = null;
        // Waits up to two seconds for the timer thread to end after destroy.
        timers.get(0).join(2000);
        assertFalse("the timer thread ended", timers.get(0).isAlive());
    }

    private static Notification planNotification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both plan warnings are posted under id 101, so a later warning replaces an earlier one.
        return shadowOf(nm).getNotification(101);
    }

    private static String notificationTitle() {
        Notification notification = planNotification();
        if (notification == null) {
            return null;
        }
        // The title lives in the custom content view, so the RemoteViews are inflated to read it.
        View view = notification.contentView.apply(app(), null);
        return ((TextView) view.findViewById(R.id.flow_noti_tv_title)).getText().toString();
    }

    private static void clearNotifications() {
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void warnsOnceAtTenPercentLeftAndOnceWhenUsedUp() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The plan is 100MB; 80MB used leaves 20%, which is above the 10% line.
        setPlan(100 * MB, 1, 0);
        addRow(new Date(), "com.example.video", "Video", 60 * MB, 20 * MB, 0, 0);
        NetworkFLowMonitorService service = startMonitor();

        timerTick(service);
        assertNull("more than 10% left", notificationTitle());

        // 80 + 11 = 91MB leaves 9MB, under 10%, so the ten-percent warning is posted.
        addRow(new Date(), "com.example.game", "Game", 11 * MB, 0, 0, 0);
        timerTick(service);
        assertEquals(app().getString(R.string.flow_noti_ten_title), notificationTitle());
        clearNotifications();
        // A tick after the notification is cleared does not post again; the warning fires once per
        // crossing.
        timerTick(service);
        assertNull("posted once", notificationTitle());

        // 91 + 9 = 100MB uses the plan up, so the used-up warning is posted, once.
        addRow(new Date(), "com.example.maps", "Maps", 0, 9 * MB, 0, 0);
        timerTick(service);
        assertEquals(app().getString(R.string.flow_noti_zero_title), notificationTitle());
        Notification notification = planNotification();
        clearNotifications();
        timerTick(service);
        assertNull("posted once", notificationTitle());

        // Tapping the warning opens the home screen.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(FlowIndexActivity.class.getName(), opened.getComponent().getClassName());

        // a larger plan re-arms the warning
        setPlan(1024 * MB, 1, 0);
        // With 1024MB, 100MB used leaves far more than 10%. Shrinking to 105MB then leaves 5MB, so
        // the ten-percent warning fires again.
        timerTick(service);
        setPlan(105 * MB, 1, 0);
        timerTick(service);
        assertEquals(app().getString(R.string.flow_noti_ten_title), notificationTitle());
    }

    public static class StateListener {
        final List<Integer> types = new ArrayList<Integer>();

        @Subscribe
        public void onState(NetworkState state) {
            types.add(state.getType());
        }
    }

    @Test
    public void connectivityChangePostsNetworkState() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        boolean declared = false;
        // Checks that the manifest registers ConnectionChangeReceiver for connectivity changes.
        for (android.content.BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(change)) {
            declared |= r instanceof ConnectionChangeReceiver;
        }
        assertTrue("ConnectionChangeReceiver listens for connectivity changes", declared);

        StateListener listener = new StateListener();
        TheApplication.getEventBus().register(listener);
        try {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
            setNetwork(ConnectivityManager.TYPE_MOBILE);
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
            setNetwork(-1);
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        } finally {
            // Unregistered in finally so the listener never stays on the shared application bus
            // after this test.
            TheApplication.getEventBus().unregister(listener);
        }
        // One type per broadcast, in broadcast order (Wi-Fi, mobile, none); these are
        // NetworkState's own values, not the ConnectivityManager types passed to setNetwork.
        assertEquals(Arrays.asList(3, 0, 2), listener.types);
    }
}
