/*
 * Keeps an ongoing notification that shows the current download speed, the network name and a
 * status line. start schedules a run every 3 s, beginning after 100 ms; each run hands refreshTask
 * to a second pool and waits up to 3 s for it. A run reads the total and loopback byte counters to
 * get the bytes moved since the previous run, then rewrites the notification unless the screen is
 * off. The speed fields are written on pool threads, and screenOff is set by a screen on/off
 * receiver registered in the constructor. stop cancels the notification, shuts both pools down and
 * unregisters the receiver.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RealtimeSpeedNotifier {

    /**
     * Runs refreshTask, so the scheduled task waiting on it can time out a slow refresh.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Handle of the running schedule, checked by start.
     */
    private ScheduledFuture<?> schedule;

    /**
     * Last colour found by getDefaultTextColor's search, returned when no colour is found; 0 until
     * then.
     */
    private int textColor;
    private interface ViewVisitor {
        void visit(View view);
    }

    private Context context;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Set by screenReceiver; while true, the speed is still measured but the notification is left
     * as it is.
     */
    private boolean screenOff = false;

    /**
     * A zero total means no reading yet, so the first run leaves its speed at 0.
     */
    private long lastRxTotal = 0;
    private long lastTxTotal = 0;
    private long lastLoopbackRxTotal = 0;
    private long lastLoopbackTxTotal = 0;
    private long rxSpeed = 0;
    private long txSpeed = 0;
    /**
     * Set at construction, so the first interval runs from creation to the first run.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Elapsed time of the last run and the divisor for the shown speed; updateSpeed never leaves
     * it at 0.
     */
    private long intervalMillis = 5 * 1000;

    public RealtimeSpeedNotifier(Context context) {
        this.context = context;
        // Loopback baselines are taken now, so the first run subtracts only loopback traffic since
        // creation.
        lastLoopbackRxTotal = ServiceLocator.getInstance().getSystemInfoProvider().getLoopbackRxBytes();
        lastLoopbackTxTotal = ServiceLocator.getInstance().getSystemInfoProvider().getLoopbackTxBytes();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ServiceLocator.getInstance().getSystemInfoProvider().registerReceiver(screenReceiver, intentFilter);
    }

    public void stop() {
        cancelNotification();
        // cancelNotification has already shut the scheduler down; this stops the refresh pool and
        // interrupts a refresh that is running.
        executor.shutdownNow();

        if (screenReceiver != null) {
            ServiceLocator.getInstance().getSystemInfoProvider().unregisterReceiver(screenReceiver);
            // Nulled so a second stop does not unregister again.
            screenReceiver = null;
        }
    }

    public void start() {
        // A notifier keeps one schedule, however many start commands reach it.
        if (schedule != null && !schedule.isDone()) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Each run waits for its refresh, so refreshes never overlap; a refresh taking
                // over 3 s is cancelled with an interrupt.
                Future<Integer> resultFuture = executor.submit(refreshTask);
                try {
                    resultFuture.get(3000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultFuture.cancel(true);
                }
            }
        };
        // First run after 100 ms, then every 3 s; a late run delays the next one instead of
        // overlapping it.
        schedule = scheduler.scheduleAtFixedRate(task, 100, 3 * 1000, TimeUnit.MILLISECONDS);
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
        // Ends the periodic runs as well, so the next run does not post the cancelled notification
        // again.
        scheduler.shutdownNow();
    }

    /**
     * Speed is the total bytes moved since the last run, minus the loopback bytes in the same
     * span. Example: total rx 2,000,000 after 1,400,000 gives 600,000; loopback growth of 100,000
     * leaves rxSpeed at 500,000.
     */
    private void updateSpeed() {
        final SystemInfoProvider systemInfoProvider = ServiceLocator.getInstance().getSystemInfoProvider();

        long rxTotal = systemInfoProvider.getTotalRxBytes();
        long txTotal = systemInfoProvider.getTotalTxBytes();
        if (lastRxTotal > 0) {
            rxSpeed = rxTotal - lastRxTotal;
        }
        if (lastTxTotal > 0) {
            txSpeed = txTotal - lastTxTotal;
        }

        // Loopback counters are subtracted only from Jelly Bean MR2 up; below that the raw
        // difference of the totals is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long loopbackRxTotal = systemInfoProvider.getLoopbackRxBytes();
            long loopbackTxTotal = systemInfoProvider.getLoopbackTxBytes();

            long intervalLoopbackRx = loopbackRxTotal - lastLoopbackRxTotal;
            long intervalLoopbackTx = loopbackTxTotal - lastLoopbackTxTotal;

            rxSpeed -= intervalLoopbackRx;
            txSpeed -= intervalLoopbackTx;

            lastLoopbackRxTotal = loopbackRxTotal;
            lastLoopbackTxTotal = loopbackTxTotal;
        }

        long currentTime = System.currentTimeMillis();
        intervalMillis = currentTime - lastUpdateTime;
        // Two runs in the same millisecond would divide by zero in refreshNotification, so 5 s is
        // used instead.
        if (intervalMillis == 0) {
            intervalMillis = 5 * 1000;
        }
        lastUpdateTime = currentTime;
        lastRxTotal = rxTotal;
        lastTxTotal = txTotal;
    }

    private void refreshNotification() {
        final SystemInfoProvider systemInfoProvider = ServiceLocator.getInstance().getSystemInfoProvider();

        // Scales the bytes of one interval to bytes per second. Example: 500,000 bytes over 3000
        // ms give 166,666 B/s. Only the receive speed is shown.
        long realRxSpeed = (rxSpeed * 1000) / intervalMillis;

        String wlanSpeedText = context.getString(R.string.common_speed_style, SpeedFormatter.formatSpeed(realRxSpeed));

        // The layout is chosen once, on the first refresh: light or dark by the system
        // notification text colour on Lollipop and later, a single layout before that.
        if (remoteViews == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isDarkBackground()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_realtime_network_speed_layout_dark);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_realtime_network_speed_layout_light);
                }
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_realtime_network_speed_layout);
            }
        }

        if(MiuiDeviceChecker.isMiui()) {
            remoteViews.setImageViewResource(R.id.iv_notification_icon, R.drawable.icon_for_mi);
        }

        String networkName = "";
        WifiManager wifiManager = systemInfoProvider.getWifiManager();
        ConnectivityManager connectivityManager = systemInfoProvider.getConnectivityManager();
        if (wifiManager != null && connectivityManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Wi-Fi counts only when it is enabled and is the active network; the SSID's quotes
            // are stripped.
            if (wifiManager.isWifiEnabled()
                && networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi mode
                String ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    networkName = ssid.replace("\"", "");
                }
            } else if ( networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile mode
                int networkType = networkInfo.getSubtype();
                // Mobile networks show the subtype name from DeviceUtils.
                networkName = DeviceUtils.getNetworkTypeName(networkType);
            }
        }

        String wifiStatusText = "";
        Intent intent = null;
        // No name means no usable connection: the app name is shown with the no-connection
        // colours, and the tap intent asks for a boost.
        if (TextUtils.isEmpty(networkName)) {
            networkName = context.getString(R.string.app_name);
            wifiStatusText = context.getString(R.string.notification_status_no_connected);

            remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableLoader.getColor(context, R.color.notification_speed_status_no_connection_text_color));
            remoteViews.setTextColor(R.id.tv_notification_speed, DrawableLoader.getColor(context, R.color.notification_speed_status_no_connection_text_color));
            remoteViews.setImageViewResource(R.id.iv_notification_download, R.drawable.notification_download_indicator_no_connection);

            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("home_from", 2);
            intent.putExtra("need_boost", true);
        } else {
            PreferenceStore preference = PreferenceStore.getInstance(context);
            long now = System.currentTimeMillis();
            boolean isNetWorkUnsafe = false;

            // unsafe once a day has passed since the last boost (or the first launch)
            if (preference.contains("key_last_network_boost_time")) {
                long lastBoostTime = preference.getLong("key_last_network_boost_time", 0L);
                // 86400000 ms is 24 hours. Example: a boost 25 hours ago gives unsafe, one 23
                // hours ago gives good.
                if ((now - lastBoostTime) > 86400000L) {
                    isNetWorkUnsafe = true;
                }
            } else {
                // A missing first-launch time reads as 0, so any current clock is more than a day
                // later and the status is unsafe.
                long firstLaunchTime = preference.getLong("key_first_launch_time", 0L);
                if ((now - firstLaunchTime) > 86400000L) {
                    isNetWorkUnsafe = true;
                }
            }

            if (isNetWorkUnsafe) {
                // Insecure
                wifiStatusText = context.getString(R.string.notification_status_need_protected_desc);
                remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableLoader.getColor(context, R.color.notification_speed_status_need_protection_text_color));
                remoteViews.setTextColor(R.id.tv_notification_speed, DrawableLoader.getColor(context, R.color.notification_speed_status_need_protection_text_color));
                remoteViews.setImageViewResource(R.id.iv_notification_download, R.drawable.notification_download_indicator_need_protected);
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("home_from", 2);
                intent.putExtra("need_boost", true);
            } else {
                wifiStatusText = context.getString(R.string.notification_status_good_desc);
                remoteViews.setTextColor(R.id.tv_notification_wifi_status_desc, DrawableLoader.getColor(context, R.color.notification_speed_status_good_text_color));
                remoteViews.setTextColor(R.id.tv_notification_speed, DrawableLoader.getColor(context, R.color.notification_speed_status_good_text_color));
                remoteViews.setImageViewResource(R.id.iv_notification_download, R.drawable.notification_download_indicator_good);
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("home_from", 2);
                intent.putExtra("need_boost", false);
            }
        }

        // The texts are set on every refresh; the colours and icons set above depend on the
        // status.
        remoteViews.setTextViewText(R.id.tv_notification_wifi_name, networkName);
        remoteViews.setTextViewText(R.id.tv_notification_wifi_status_desc, wifiStatusText);
        remoteViews.setTextViewText(R.id.tv_notification_speed, wlanSpeedText);

        // Built once and reused; later refreshes only swap the tap intent and post it again.
        if (notification == null) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false);

            builder.setSmallIcon(R.drawable.notify_icon_3);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_icon_3));

            notification = DrawableLoader.buildNotification(builder);
            notification.when = System.currentTimeMillis();
            // Assigning replaces any flags the builder set, leaving only no-clear, so a swipe does
            // not remove the notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.icon = R.drawable.notify_icon_3;
            notification.contentView = remoteViews;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each refresh.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under id 100 updates the shown notification in place; cancelNotification
        // removes that same id.
        notificationManager.notify(100, notification);
    }

    /**
     * Measuring goes on while the screen is off, so the baselines stay current and the first
     * refresh afterwards shows one interval, not the whole time the screen was off.
     */
    private void tick() {
        updateSpeed();
        if (!screenOff) {
            refreshNotification();
        }
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            }
        }
    };

    private Callable<Integer> refreshTask = new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
            tick();
            // The value is not used; get only waits for the call to finish.
            return null;
        }
    };

    /**
     * AppCompatActivity contexts use the compat search; any other context uses
     * getDefaultTextColor.
     */
    private int getTextColor(Context context) {
        if (context instanceof AppCompatActivity) {
            return getTextColorFromCompat(context);
        }

        return getDefaultTextColor(context);
    }

    /**
     * Builds an empty compat notification, inflates its default content view and reads the title's
     * colour. Without android.R.id.title, it takes the TextView with the largest text size; on a
     * tie, the first in tree order wins.
     */
    private int getTextColorFromCompat(Context context) {
        int color = -1;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        RemoteViews contentView = notification.contentView;
        ViewGroup localView = new LinearLayout(context);
        ViewGroup view = (ViewGroup) contentView.apply(context, localView);
        TextView textView = (TextView) view.findViewById(android.R.id.title);

        if (textView == null) {
            final List<TextView> textViews = new ArrayList<TextView>();

            forEachView(view, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        textViews.add((TextView) view);
                    }
                }
            });

            // the largest text is taken to be the title
            float maxTextSize = Integer.MIN_VALUE;
            int index = 0;
            // Example: sizes 14, 18 and 18 give index 1, since only a strictly larger size moves
            // it.
            for (int i = 0, size = textViews.size(); i < size; i++) {
                TextView tv = textViews.get(i);
                float textSize = tv.getTextSize();
                if (textSize > maxTextSize) {
                    index = i;
                    maxTextSize = textSize;
                }
            }

            color = textViews.get(index).getCurrentTextColor();
        } else {
            color = textView.getCurrentTextColor();
        }

        return color;
    }

    /**
     * Posts "title" as content title and looks for the view showing it. textColor keeps the last
     * match. With no match, or no default content view (targets of API 24 and up), it returns the
     * field's previous value, 0 initially.
     */
    public int getDefaultTextColor(final Context context) {
        NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context);
        builderCompat.setContentTitle("title");
        Notification notification = builderCompat.build();
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            return textColor;
        }
        // The content view is applied to a throwaway parent only to read colours; nothing is
        // displayed.
        ViewGroup localView = new FrameLayout(context);
        ViewGroup view = (ViewGroup) contentView.apply(context, localView);
        TextView textView = (TextView) view.findViewById(android.R.id.title);

        if (textView == null) {
            // Searches by the posted text, because no view carries the standard title id here.
            forEachView(view, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        if ("title".equals(tv.getText().toString())) {
                            textColor = tv.getCurrentTextColor();
                        }
                    }
                }
            });

            return textColor;
        }

        return textView.getCurrentTextColor();
    }

    /**
     * Visits depth-first with a parent before its children, so for getDefaultTextColor later
     * matches come from deeper or later views.
     */
    private void forEachView(View view, ViewVisitor visitor) {
        if (view == null || visitor == null) {
            return;
        }

        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                forEachView(vg.getChildAt(i), visitor);
            }
        }
    }

    /**
     * Alpha is forced to opaque, so only RGB counts; colours are similar when their RGB distance
     * is under 180. Example: black and (100,100,100) are about 173 apart, so similar; black and
     * white are about 442 apart, so not.
     */
    public boolean isColorSimilar(int color1, int color2) {
        int opaque1 = color1 | 0xFF000000;
        int opaque2 = 0xFF000000 | color2;
        int r = Color.red(opaque1) - Color.red(opaque2);
        int g = Color.green(opaque1) - Color.green(opaque2);
        int b = Color.blue(opaque1) - Color.blue(opaque2);
        return Math.sqrt(b * b + (r * r + g * g)) < 180.0;
    }

    /**
     * Text that is not close to black is taken to mean a dark notification background.
     */
    private boolean isDarkBackground() {
        return !isColorSimilar(Color.BLACK, getTextColor(context));
    }
}
