/*
 * Builds, for a process-wide singleton, a list of installed apps, today's traffic for running
 * non-system apps, and a system cache total. init must run before getInstance, which returns
 * whatever init last stored. setCallback queues refresh on a single-thread executor. refresh
 * refills both lists and then starts a CacheCleaner scan over the installed apps. When the scan
 * reports, CacheStatsListener stores systemCacheSize, calls the callback and clears it; release
 * clears the callback first, so a scan that ends later notifies nobody.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jb.networkmaster.util.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCacheManager {
    private static AppCacheManager instance;
    private Context context;
    /**
     * Every installed package, system ones included; this is the list the cache scan walks.
     */
    private ArrayList<AppCacheInfo> installedApps;
    /**
     * Non-system apps that were running and had traffic today, with each app's traffic stored in
     * its cacheSize.
     */
    private ArrayList<AppCacheInfo> trafficApps;
    private CacheCleaner scanner;
    private CacheCallback callback;
    private ExecutorService executor;
    /**
     * Set only when a cache scan reports, so it stays 0 until the first scan finishes.
     */
    private long systemCacheSize;
    /**
     * Both traffic totals are recomputed by each collectTrafficApps call: totalTraffic covers
     * every record of the day, and runningAppsTraffic covers only the apps that were kept.
     */
    private long totalTraffic;
    private long runningAppsTraffic;
    private long pendingBytes = 0L;

    private AppCacheManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.installedApps == null) {
            this.installedApps = new ArrayList<>();
        }
        if (this.trafficApps == null) {
            this.trafficApps = new ArrayList<>();
        }
    }

    public static AppCacheManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AppCacheManager(context.getApplicationContext());
    }

    public long getSystemCacheSize() {
        return systemCacheSize;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public long getRunningAppsTraffic() {
        return runningAppsTraffic;
    }

    public ArrayList<AppCacheInfo> getTrafficApps() {
        // ArrayList.clone is shallow: callers get their own list to reorder or shrink, but the
        // AppCacheInfo objects are shared with the manager.
        return (ArrayList<AppCacheInfo>) this.trafficApps.clone();
    }

    /**
     * Runs on the calling thread; setCallback runs it on the executor. The lists are refilled
     * before the scan starts because the scan is handed installedApps itself.
     */
    public void refresh() {
        this.installedApps.clear();
        List<AppCacheInfo> installed = listInstalledApps(true);
        this.installedApps.addAll(installed);
        this.trafficApps.clear();
        List<AppCacheInfo> traffic = collectTrafficApps();
        this.trafficApps.addAll(traffic);
        this.scanner = new CacheCleaner(this.context);
        this.scanner.setListener(new CacheStatsListener());
        this.scanner.scanPackages(this.installedApps);
    }

    private final ArrayList<AppCacheInfo> listInstalledApps(boolean includeSystemApps) {
        ArrayList<AppCacheInfo> appList = new ArrayList<>();
        PackageManager pm = this.context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageList) {
            // An app counts as system if either the system flag or the updated-system flag is set.
            boolean system = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            if (!includeSystemApps && system) {
                continue;
            }
            AppCacheInfo info = new AppCacheInfo();
            info.systemApp = system;
            info.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            info.icon = packageInfo.applicationInfo.loadIcon(pm);
            info.packageName = packageInfo.packageName;
            appList.add(info);
        }

        return appList;
    }

    /**
     * Loads non-system apps and today's records, matches each app to a running process by package
     * name, and returns the matches whose traffic passes the branch's threshold. Example: a
     * process named com.example.app:sync is cut at the colon to com.example.app, so it matches
     * that app.
     */
    public List<AppCacheInfo> collectTrafficApps() {
        List result = new ArrayList();
        ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AppCacheInfo> apps = listInstalledApps(false);
        long traffic = 0L;
        Logger.log("PhoneAppsManager", "非系统应用数量：" + apps.size());
        ServiceLocator locator = ServiceLocator.getInstance();
        List<TrafficItem> items = locator.getTrafficDao().getItemsForDate(new Date());
        Logger.log("PhoneAppsManager", "读取流量数据库应用数量：" + items.size());
        // Zeroed here so that a repeated refresh does not add onto the previous call's sums.
        this.totalTraffic = 0L;
        this.runningAppsTraffic = 0L;
        for (TrafficItem item : items) {
            this.totalTraffic += item.mobileRx;
            this.totalTraffic += item.mobileTx;
            this.totalTraffic += item.wifiRx;
            this.totalTraffic += item.wifiTx;
        }

        // A config switch picks the process source. The ProcessLister branch keeps any app with
        // traffic above 0, and the ActivityManager branch keeps only apps with at least 10240.
        if (AppConfig.useProcessList) {
            List<AndroidAppProcess> processes = ProcessLister.listProcesses();
            for (AppCacheInfo app : apps) {
                Logger.log("PhoneAppsManager", " allNoSysappBeanList -> " + app.packageName);
                // Skips this app itself and any package whose name starts with its package name.
                if (!app.packageName.startsWith(context.getApplicationContext().getPackageName())) {
                    for (AndroidAppProcess process : processes) {
                        String processName = process.getPackageName();
                        if (processName.contains(":")) {
                            processName = processName.substring(0, processName.indexOf(":"));
                        }

                        if (app.packageName.equals(processName)) {
                            traffic = getAppTraffic(app.packageName, items);
                            if (traffic > 0L) {
                                // cacheSize carries the traffic total here.
                                app.cacheSize = traffic;
                                this.runningAppsTraffic += traffic;
                                result.add(app);
                                Logger.log("PhoneAppsManager", "add app:" + app.appName + " " + processName);
                            }
                            // Stops at the first matching process, so an app with several
                            // processes is added and counted once.
                            break;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (AppCacheInfo app : apps) {
                if (!app.packageName.startsWith(context.getApplicationContext().getPackageName())) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                        String processName = processInfo.processName;
                        if (processName.contains(":")) {
                            processName = processName.substring(0, processName.indexOf(":"));
                        }
                        if (app.packageName.equals(processName)) {
                            traffic = getAppTraffic(app.packageName, items);
                            // Example: an app with 8000 today is dropped here, while the other
                            // branch would keep it.
                            if (traffic >= 10240L) {
                                app.cacheSize = traffic;
                                result.add(app);
                                this.runningAppsTraffic += traffic;
                                Logger.log("PhoneAppsManager", "add app:" + app.appName + " " + processName);

                            }
                            break;
                        }
                    }
                }
            }
        }

        Logger.log("PhoneAppsManager", "当天手机总流量：" + this.totalTraffic);
        Logger.log("PhoneAppsManager", "当天正在运行的应用的总流量：" + this.runningAppsTraffic);
        return result;
    }

    /**
     * Sums the four counters of the first record whose package matches, and returns 0 for a null
     * argument or when nothing matches. Example: mobileRx 100, mobileTx 50, wifiRx 20 and wifiTx
     * 30 give 200.
     */
    public long getAppTraffic(String packageName, List<TrafficItem> trafficList) {
        if (packageName != null && trafficList != null) {
            for (TrafficItem item : trafficList) {
                if (packageName.equals(item.packageName)) {
                    long traffic = item.mobileRx + item.mobileTx + item.wifiRx;
                    traffic += item.wifiTx;
                    return traffic;
                }
            }
        }
        return 0L;
    }

    /**
     * The executor is created once and reused, so refreshes queued by repeated calls run one after
     * another. The newest callback is the one the next scan result notifies.
     */
    public void setCallback(CacheCallback callback) {
        this.callback = callback;
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        this.executor.submit(refreshTask);
    }

    /**
     * The scanner is cancelled and loses its listener, while the executor stays alive for later
     * setCallback calls.
     */
    public void release() {
        this.callback = null;
        if (this.scanner != null) {
            this.scanner.cancel();
            this.scanner.removeListener();
        }

    }

    class CacheStatsListener implements CacheCleaner.ScanCallback {
        @Override
        public void onScanned(long cacheSize) {
            Logger.log("PhoneAppsManager", "系统缓存数量统计完毕");
            systemCacheSize = cacheSize;
            if (callback != null) {
                callback.onFinished();
                // Clearing it makes onFinished fire at most once per callback that is set.
                callback = null;
            }

        }
    }

    public interface CacheCallback {
        void onFinished();
    }
}
