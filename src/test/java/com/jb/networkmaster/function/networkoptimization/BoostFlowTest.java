/*
 * Drives the boost flow under Robolectric with staged packages, traffic rows and running
 * processes, and checks the numbers each page derives from them. setUp re-initialises the
 * AppCacheManager singleton with this test's application, turns AppConfig.useProcessList off and
 * registers the app's own PackageStats; tearDown restores the flag. install, traffic and running
 * feed the shadow PackageManager, the traffic DAO and the shadow ActivityManager. cacheTotal sums
 * every staged cache size. The scan and the cleaning run on worker threads while animations follow
 * the main looper's virtual clock, so scan and waitForNext alternate real sleeps with virtual idle
 * time until a result appears.
 */
package com.jb.networkmaster.function.networkoptimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.rubnetwork.RubNetWorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.AppCacheInfo;
import unnamed.AppCacheManager;
import unnamed.AppConfig;
import unnamed.BoostStateManager;
import unnamed.DateFormatter;
import unnamed.PreferenceStore;
import unnamed.ServiceLocator;
import unnamed.SpeedFormatter;
import unnamed.TrafficItem;

/**
 * The boost flow: LoadingSpeedActivity scans (today's traffic, running apps, cache sizes), then
 * OptimizationResultActivity cleans and NetSpeedResultActivity shows the gain, or
 * NetBestResultActivity says there is nothing to do. Running apps come from ActivityManager
 * (AppConfig.useProcessList off: the host's /proc holds no app processes).
 */
@RunWith(RobolectricTestRunner.class)
public class BoostFlowTest {
    /**
     * Bytes in one MiB, so 3 * MB is 3,145,728 bytes.
     */
    static final long MB = 1024 * 1024;
    static final String VIDEO = "com.example.video";
    static final String CHAT = "com.example.chat";
    static final String IDLE = "com.example.idle";
    static final String TINY = "com.example.tiny";
    static final String SYSTEM = "com.example.system";

    private Application app;
    /**
     * The global flag's value before the test, kept so tearDown can put it back; static fields
     * outlast a single test.
     */
    private boolean useProcessList;
    /**
     * Sum of every staged cache size. It starts at the app's own 1000 bytes, and install adds each
     * package's internal and external cache.
     */
    private long cacheTotal;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the scan's singleton would keep the previous test's application
        AppCacheManager.init(app);
        useProcessList = AppConfig.useProcessList;
        AppConfig.useProcessList = false;
        // every package needs its stats, the app's own too (kept in the shadow's package-private map)
        PackageStats own = new PackageStats(app.getPackageName());
        own.cacheSize = 1000;
        cacheTotal = 1000;
        // The map is read by reflection because the field is not public. The app's own entry sets
        // only cacheSize, so its external cache counts as zero.
        Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
        stats.put(own.packageName, own);
    }

    @After
    public void tearDown() {
        AppConfig.useProcessList = useProcessList;
    }

    /**
     * Today: video 3 MB, chat 1 MB (running as "chat:push"), idle 2 MB (not running), tiny 5000 B
     * (under 10 KB), a system app 2 MB. Only video and chat count; level = 49 % / 8 = 6.
     */
    void stageApps() {
        install(VIDEO, 0, 4 * MB);
        install(CHAT, 0, MB);
        install(IDLE, 0, 0);
        install(TINY, 0, 0);
        // The system app's 2 MB still counts toward the cache: cacheTotal becomes 4 MB + 1 MB + 2
        // MB + 1000 bytes, and the system-cache row must show all of it.
        install(SYSTEM, ApplicationInfo.FLAG_SYSTEM, 2 * MB);
        traffic(VIDEO, 3 * MB);
        traffic(CHAT, MB);
        traffic(IDLE, 2 * MB);
        traffic(TINY, 5000);
        traffic(SYSTEM, 2 * MB);
        // The app's own package and the system app run too, but neither may appear among the apps
        // to boost.
        running(VIDEO, CHAT + ":push", TINY, SYSTEM, app.getPackageName());
    }

    /** Job 2: the scan finds running apps with traffic and opens the result page. */
    @Test
    public void scanOpensResultPage() {
        stageApps();
        Activity loading = Robolectric.buildActivity(LoadingSpeedActivity.class,
                new Intent(app, LoadingSpeedActivity.class)).setup().get();
        // The scan must finish on its own, open the result page and finish the loading page.
        assertEquals(OptimizationResultActivity.class.getName(), waitForNext(loading).getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertEquals(2, AppCacheManager.getInstance().getTrafficApps().size());
        assertEquals(cacheTotal, AppCacheManager.getInstance().getSystemCacheSize());
        // Video's 3 MB plus chat's 1 MB, the only apps that both run and pass the filters.
        assertEquals(4 * MB, AppCacheManager.getInstance().getRunningAppsTraffic());
        // The total counts every traffic row for today, including idle, tiny and the system app: 3
        // + 1 + 2 + 2 MB plus 5000 bytes.
        assertEquals(8 * MB + 5000, AppCacheManager.getInstance().getTotalTraffic());
    }

    /** Leaving the scan while the rings slow down neither crashes nor opens a result page. */
    @Test
    public void leavingScanInSecondPhaseOpensNothing() {
        stageApps();
        // frames follow idleFor only, and the window is shown so that the rings are drawn
        ShadowChoreographer.setPaused(true);
        ActivityController<LoadingSpeedActivity> controller = Robolectric.buildActivity(LoadingSpeedActivity.class,
                new Intent(app, LoadingSpeedActivity.class)).setup();
        // Lets the first frames run before the window is shown.
        idle(20);
        // ViewRootImpl is hidden API, so it is reached by reflection and told the window is
        // visible.
        Object root = ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // the second phase runs from 1.5 s to 3 s
        for (int i = 0; i < 20; i++) {
            sleep(10);
            idle(100);
        }
        // Pausing and stopping mid-animation must not lead to any page being started afterwards.
        controller.pause().stop();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    /** Job 3: level, system-cache row, apps by traffic; toggles; OK cleans, kills and moves on. */
    @Test
    public void resultPageCleansSelectedAndOpensSpeedResult() throws Exception {
        stageApps();
        scan();
        // A mounted state lets the cleaning reach paths on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external cache dir is the own package's folder plus cache, so two levels up is the
        // folder that holds every package's data. The junk file sits in the video package's cache
        // folder, which the cleaning must delete, as the wait below checks.
        File junk = new File(app.getExternalCacheDir().getParentFile().getParentFile(), VIDEO + "/cache/junk");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());

        OptimizationResultActivity activity = Robolectric.buildActivity(OptimizationResultActivity.class,
                new Intent(app, OptimizationResultActivity.class)).setup().get();
        assertEquals("6", text(activity, R.id.tv_optimization_value));
        // The system-cache row shows cacheTotal formatted by SpeedFormatter.
        assertEquals(SpeedFormatter.format(cacheTotal), text(activity, R.id.tv_value));
        ListView list = (ListView) activity.findViewById(R.id.lv_running_applications);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are sorted by traffic, most first: video's 3 MB comes before chat's 1 MB.
        assertEquals(VIDEO, ((AppCacheInfo) list.getAdapter().getItem(0)).packageName);

        ImageView sysIcon = (ImageView) activity.findViewById(R.id.iv_selected);
        // Two taps on the system-cache row go from selected to unselected and back, so the system
        // cache stays in the cleaning.
        activity.findViewById(R.id.fl_select_container).performClick();
        assertEquals(R.drawable.unselect, shadowOf(sysIcon.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.fl_select_container).performClick();
        assertEquals(R.drawable.selected, shadowOf(sysIcon.getDrawable()).getCreatedFromResId());
        // Chat is the second row. The row is fetched again after idling, because the list may have
        // rebound its child views.
        View chatRow = list.getChildAt(1);
        chatRow.findViewById(R.id.fl_select_container).performClick();
        idle(100);
        ImageView chatIcon = (ImageView) list.getChildAt(1).findViewById(R.id.iv_selected);
        assertEquals(R.drawable.unselect, shadowOf(chatIcon.getDrawable()).getCreatedFromResId());

        // Robolectric leaves the window GONE, and LayoutTransition skips a window not shown: the
        // system-cache row's removal (whose transition starts the rows' slide-out) needs it shown
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle(100);
        // Taken before the click, so the stored boost time can be checked against it.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.btn_ok).performClick();
        // The click disables OK at once, before the cleaning and its animations finish.
        assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());
        // read the way the notification reads it
        assertTrue(PreferenceStore.getInstance(app).getLong("key_last_network_boost_time", 0) >= before);
        Intent next = waitForNext(activity);
        assertEquals(NetSpeedResultActivity.class.getName(), next.getComponent().getClassName());
        // only video is left selected: 3 MB of 8 MB = 37 % -> level 4
        assertEquals(4, next.getIntExtra("raseSpeed", 0));
        // The result text shows one stopped app in bold.
        assertTrue(next.getStringExtra("resultContent").contains("<B> 1 </B>"));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports the last package passed to killBackgroundProcesses, here the video
        // app.
        assertEquals(VIDEO, shadowOf(am).getBackgroundPackage());
        // The cleaning runs off the main thread; this polls for up to 50 rounds of 20 ms, one real
        // second.
        for (int i = 0; i < 50 && junk.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(junk.exists());
        assertTrue(activity.isFinishing());
    }

    /** Leaving right after OK has scrolled to a selected app below the visible rows. */
    @Test
    public void leavingWhileScrollingToTheNextAppDoesNotCrash() {
        // Six apps with 1 MB each are more than the list shows at once, so some rows start below
        // the visible ones.
        String[] apps = new String[6];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = VIDEO + i;
            install(apps[i], 0, 0);
            traffic(apps[i], MB);
        }
        running(apps);
        scan();
        ActivityController<OptimizationResultActivity> controller = Robolectric.buildActivity(OptimizationResultActivity.class,
                new Intent(app, OptimizationResultActivity.class)).setup();
        OptimizationResultActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_running_applications);
        // only the visible rows are deselected
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            list.getChildAt(i).findViewById(R.id.fl_select_container).performClick();
            idle(10);
        }
        // Confirms that some apps were not on screen and so remain selected.
        assertTrue(list.getChildCount() < apps.length);
        // The system-cache row is deselected too, so the first selected item is an app below the
        // visible rows.
        activity.findViewById(R.id.fl_select_container).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        // The activity is destroyed right after OK; idling 300 ms afterwards runs the pending
        // scroll and animation callbacks. The test passes if none of them throws.
        controller.pause().stop().destroy();
        idle(300);
    }

    /** Job 4: "+level" counts up, the description shows, the result is marked seen. */
    @Test
    public void speedResultCountsToLevel() throws Exception {
        Intent intent = new Intent(app, NetSpeedResultActivity.class);
        // The level the page must count up to; the description text carries HTML tags.
        intent.putExtra("raseSpeed", 7);
        intent.putExtra("resultContent", "Stopped<B> 2 </B>apps");
        Activity activity = Robolectric.buildActivity(NetSpeedResultActivity.class, intent).setup().get();
        // Three seconds of virtual time let the count-up and the description reveal finish.
        idle(3000);
        assertEquals("7", text(activity, R.id.tv_speed_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_speed_describe).getVisibility());
        // The expected text is rendered through Html.fromHtml, which drops the tags, so the plain
        // text is compared.
        assertEquals(Html.fromHtml("Stopped<B> 2 </B>apps").toString(), text(activity, R.id.tv_result_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_result_content).getVisibility());
        // The static flag is private, so it is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(BoostStateManager.class, "resultShown"));
    }

    /** Job 5: no running app had traffic: the best-state page; its try button needs a network. */
    @Test
    public void nothingToBoostShowsBestPage() {
        // The video app has traffic but no running process, and only the system app runs, so no
        // app qualifies.
        install(VIDEO, 0, 0);
        traffic(VIDEO, 3 * MB);
        running(SYSTEM);
        Activity loading = Robolectric.buildActivity(LoadingSpeedActivity.class,
                new Intent(app, LoadingSpeedActivity.class)).setup().get();
        Intent next = waitForNext(loading);
        assertEquals(NetBestResultActivity.class.getName(), next.getComponent().getClassName());
        // The best page is built from the very intent the loading page started.
        Activity best = Robolectric.buildActivity(NetBestResultActivity.class, next).setup().get();
        idle(2000);
        assertEquals(View.VISIBLE, best.findViewById(R.id.tv_result_describe).getVisibility());
        best.findViewById(R.id.btn_try).performClick();
        // While a network is active, the try button opens RubNetWorkActivity.
        assertEquals(RubNetWorkActivity.class.getName(), shadowOf(best).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network before building a second page hides the try button.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(NetBestResultActivity.class, next).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.btn_try).getVisibility());
    }

    /** Runs the scan the way the presenter does, and waits for the cache sizes. */
    private void scan() {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        final boolean[] done = new boolean[1];
        AppCacheManager.getInstance().setCallback(new AppCacheManager.CacheCallback() {
            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        // Up to 200 rounds, each 10 ms of real time for the worker threads and 10 ms of virtual
        // time for the main looper.
        for (int i = 0; i < 200 && !done[0]; i++) {
            sleep(10);
            idle(10);
        }
        // Fails the test if the callback never came within these rounds.
        assertTrue("scan finished", done[0]);
    }

    private void install(String packageName, int flags, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_INSTALLED is always added to the given flags.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        // The label is the part after the last dot, for example "video" for com.example.video.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        PackageStats stats = new PackageStats(packageName);
        // Splits the cache into an internal and an external half. 4 MB gives 2 MB each, and an odd
        // size puts the extra byte in external, so 5 gives 2 and 3.
        stats.cacheSize = cache / 2;
        stats.externalCacheSize = cache - cache / 2;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addPackage(info, stats);
        cacheTotal += cache;
    }

    private static void traffic(String packageName, long bytes) {
        TrafficItem item = new TrafficItem();
        item.packageName = packageName;
        // Dated today, so the scan counts the row as today's traffic.
        item.date = DateFormatter.format(new Date());
        // Splits the bytes into half mobile receive, a quarter WiFi receive and the rest WiFi
        // send, so the parts always add up to the total. 5000 bytes give 2500, 1250 and 1250.
        item.mobileRx = bytes / 2;
        item.wifiRx = bytes / 4;
        item.wifiTx = bytes - bytes / 2 - bytes / 4;
        ServiceLocator.getInstance().getTrafficDao().insertItem(item);
    }

    private void running(String... processNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 0; i < processNames.length; i++) {
            // Process ids are 100 upward in list order, and no package list is given, so only the
            // process name identifies the app.
            processes.add(new ActivityManager.RunningAppProcessInfo(processNames[i], 100 + i, null));
        }
        // Replaces the shadow's whole process list, so each call sets exactly the given processes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * Advances the animations (and lets the scan's worker thread run) until the activity starts
     * the next one.
     */
    private static Intent waitForNext(Activity activity) {
        // Up to 100 rounds of 20 ms real and 250 ms virtual time, 25 virtual seconds in all.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(20);
            idle(250);
        }
        throw new AssertionError("nothing opened by " + activity.getClass().getSimpleName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Moves the main looper's virtual clock forward and runs every task that comes due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the helpers can be called from test code without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
