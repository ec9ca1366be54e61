/*
 * Sets up each of the app's processes at startup and offers process-wide helpers: one shared
 * EventBus, a main-thread handler and a single background worker thread. attachBaseContext passes
 * a configuration naming the push and assistant processes to the classes in the daemon package
 * before onCreate runs. onCreate then runs the setup shared by all processes and branches on the
 * current process name, so the main, push and notification processes each get their own setup and
 * any other process gets only the shared part. The constructor sets the static instance that
 * getInstance and getAppContext read.
 */
package com.jb.networkmaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sytadex.go.gostaticsdk.e;
import com.jb.networkmaster.function.daemon.AssistantReceiver;
import com.jb.networkmaster.function.daemon.AssistantService;
import com.jb.networkmaster.function.daemon.DaemonReceiver;
import com.jb.networkmaster.function.flowmanagement.service.NetworkFLowMonitorService;
import com.jb.networkmaster.service.RealTimeNetworkSpeedService;

import io.wecloud.message.b;

import org.greenrobot.eventbus.EventBus;

import unnamed.BoostStateManager;
import unnamed.ServiceLocator;
import unnamed.PreferenceStore;
import unnamed.NetworkTrafficRecorder;
import unnamed.AppInfoUtils;
import unnamed.LogManager;
import unnamed.ChannelUtil;
import unnamed.AppConfig;
import unnamed.AppBootstrap;

public class TheApplication extends Application {
    /**
     * Set by the constructor, so it is non-null once the platform has created the application
     * object; getAppContext dereferences it without a check.
     */
    private static TheApplication instance;
    private static final EventBus eventBus = EventBus.getDefault();
    /**
     * This one thread serves every postToWorker call, so worker tasks run one at a time in the
     * order they were posted; the static block at the end of the class starts it.
     */
    private static final HandlerThread workerThread = new HandlerThread("Short-Task-Worker-Thread");
    private static final Handler mainHandler;
    private static final Handler workerHandler;
    private final String tag = "TheApplication";

    public TheApplication() {
        TheApplication.instance = this;
    }

    public static TheApplication getInstance() {
        return TheApplication.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process before any process-specific branch; the logging setup that follows
        // also runs in every process.
        AppBootstrap.init(this);
        this.initStatistics();
        // Only the first matching process name is set up. A process such as ":assistant", named in
        // createDaemonConfig, matches none of these and gets only the two calls above.
        if(this.isMainProcess()) {
            this.initMainProcess();
        } else if(this.isPushProcess()) {
            this.initPushProcess();
        } else if(this.isNotificationProcess()) {
            this.initNotificationProcess();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in every process and before onCreate, so it runs before any of the process-name
        // checks.
        com.jiubang.commerce.daemon.a.a().b();
        com.jiubang.commerce.daemon.b config = this.createDaemonConfig();
        com.jiubang.commerce.daemon.a.a().a(config);
        com.jiubang.commerce.daemon.a.a().a(base);
    }

    @Override
    public void onTerminate() {
        // Only the main process registered the traffic recorder, so only it unregisters the
        // recorder and clears the boost state.
        if(this.isMainProcess()) {
            NetworkTrafficRecorder.getInstance().unregister();
            BoostStateManager.setActive(false);
        }

        super.onTerminate();
    }

    public static Context getAppContext() {
        return TheApplication.instance.getApplicationContext();
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void postEvent(Object event) {
        eventBus.post(event);
    }

    private boolean isMainProcess() {
        // Comparing from the literal side makes a null process name give false rather than throw;
        // each of these checks looks the name up again.
        return "com.jb.networkmaster".equals(AppInfoUtils.getProcessName(this));
    }

    private boolean isPushProcess() {
        return "com.jb.networkmaster:pushservice".equals(AppInfoUtils.getProcessName(this));
    }

    private boolean isNotificationProcess() {
        return "com.jb.networkmaster:notification".equals(AppInfoUtils.getProcessName(this));
    }

    private void initMainProcess() {
        // First-launch values are stored before any service is started.
        this.initFirstLaunchInfo();
        this.initStaticSdk();
        b.a(this.getApplicationContext());
        Intent monitorIntent = new Intent(this, NetworkFLowMonitorService.class);
        this.startService(monitorIntent);
        ServiceLocator.init(this);
        // Called only so the singleton exists early; the returned instance is not kept.
        NetworkTrafficRecorder.getInstance();
        PreferenceStore pref = PreferenceStore.getInstance(this);
        // The speed service starts unless this preference was turned off; a missing preference
        // counts as on.
        if(pref.getBoolean("key_open_real_time_speed", true)) {
            Intent intent = RealTimeNetworkSpeedService.buildCommandIntent(this, RealTimeNetworkSpeedService.COMMAND_START, null);
            this.startService(intent);
        }

    }

    /**
     * Nothing to set up beyond the shared steps in onCreate.
     */
    private void initPushProcess() {
    }

    private void initNotificationProcess() {
        ServiceLocator.init(this);
    }

    private void initFirstLaunchInfo() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        // Each value is written only when absent, so later launches keep the first recorded
        // version code (fixed at 2 here) and the first launch time.
        if(!preferenceStore.contains("key_first_launch_version_code")) {
            preferenceStore.putInt("key_first_launch_version_code", 2);
        }

        if(!preferenceStore.contains("key_first_launch_time")) {
            preferenceStore.putLong("key_first_launch_time", System.currentTimeMillis());
        }

        // The flag defaults to true, so the first run stores the install time and then clears the
        // flag; later runs skip this block.
        boolean first = preferenceStore.getBoolean("key_first_install", true);
        if(first) {
            preferenceStore.putLong("key_first_install_time", System.currentTimeMillis());
            preferenceStore.putBoolean("key_first_install", false);
        }
    }

    private com.jiubang.commerce.daemon.b createDaemonConfig() {
        // Each entry pairs a process name with the canonical names of a service class and a
        // receiver class: first the push process, then the ":assistant" process.
        com.jiubang.commerce.daemon.b.a pushProcessConfig = new com.jiubang.commerce.daemon.b.a("com.jb.networkmaster:pushservice", NetworkFLowMonitorService.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        com.jiubang.commerce.daemon.b.a assistantProcessConfig = new com.jiubang.commerce.daemon.b.a("com.jb.networkmaster:assistant", AssistantService.class.getCanonicalName(), AssistantReceiver.class.getCanonicalName());
        com.jiubang.commerce.daemon.b config = new com.jiubang.commerce.daemon.b(pushProcessConfig, assistantProcessConfig);
        com.jiubang.commerce.daemon.b.c daemonParams = com.jiubang.commerce.daemon.b.c.a(15L, 5);
        config.a(daemonParams);
        return config;
    }

    private void initStatistics() {
        Context context = this.getApplicationContext();
        // Log files go under the directory computed in AppPaths.
        LogManager.getInstance().init(context, AppPaths.logDir);
    }

    private void initStaticSdk() {
        Context context = this.getApplicationContext();
        String providerAuthority = "com.jb.networkmaster.staticsdkprovider";
        // Passes the package name, the channel from ChannelUtil, the user id and the content
        // provider authority; a second call then passes the context.
        e.a("com.jb.networkmaster", ChannelUtil.getChannel(context), AppConfig.getUserId(context), providerAuthority);
        e.a(context);
    }

    private static void postTo(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    private static void postToDelayed(Handler handler, Runnable runnable, long delayMillis) {
        // A delay of zero or less posts with no delay. The runnable still waits its turn in the
        // queue and never runs inside this call, so -100 behaves just like postTo.
        if(delayMillis <= 0L) {
            postTo(handler, runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }

    }

    /**
     * Tasks run on the single worker thread, never on the caller's thread, and one after another.
     */
    public static void postToWorker(Runnable runnable) {
        postTo(workerHandler, runnable);
    }

    /**
     * The delay is in milliseconds; zero or a negative value runs the task at the next turn of the
     * main queue.
     */
    public static void postToMainDelayed(Runnable runnable, long runDelayMillis) {
        postToDelayed(mainHandler, runnable, runDelayMillis);
    }

    static {
        // Static initializers run in source order, so workerThread already exists here. It must be
        // started before getLooper is called, because getLooper waits for the thread's looper and
        // returns null if the thread is not alive.
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper());
    }
}
