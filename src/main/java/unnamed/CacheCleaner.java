/*
 * Measures and frees app caches through hidden PackageManager methods found by reflection.
 * scanPackages asks getPackageSizeInfo about each package with a new PackageStatsObserver. Each
 * callback writes the size onto its AppCacheInfo and adds it to a total and a count that every
 * observer of this CacheCleaner shares. The listener, which must be set beforehand, gets onScanned
 * once the count reaches the package total. cleanAllCaches either deletes the directories named
 * cache under each app's external data directory on a new thread, or asks freeStorageAndNotify to
 * free nearly the whole data partition's size.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheCleaner {
    private Context context;
    /**
     * Checked only between packages in scanPackages; a size request already made still reports
     * back.
     */
    private boolean cancelled;
    private AtomicLong totalCacheSize = new AtomicLong(0);
    private ScanCallback listener;
    /**
     * Counts stats callbacks over this instance's whole life and is never reset. onScanned fires
     * on the callback that makes it equal the total passed in.
     */
    private AtomicInteger reportedCount = new AtomicInteger(0);

    public CacheCleaner(Context context){
        this.context = context;
        cancelled = false;
    }

    public void cancel(){
        cancelled = true;
    }

    /**
     * Every package gets the list size as total, so the listener fires only once all of them have
     * reported. Cancelling, or a package that fails or has no name, leaves the count short and no
     * onScanned arrives.
     */
    public void scanPackages(ArrayList<AppCacheInfo> packages) {
        int total = packages.size();
        for (AppCacheInfo cacheInfo : packages) {
            if (cancelled) {
                break;
            }
            try {
                scanPackage(cacheInfo, total, true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the runtime PackageManager
     * class and invokes it; the size comes back later through the observer rather than as a return
     * value.
     */
    public void scanPackage(AppCacheInfo cacheInfo, int total, boolean clearCache) throws Exception{
        if (cacheInfo.packageName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                Method getPackageSizeInfo;
                // getMethod finds only public methods, inherited ones included, while
                // getDeclaredMethod finds methods of any access but only those declared on the
                // runtime class itself.
                if (AppConfig.HAS_EXTERNAL_CACHE_STATS) {
                    Class[] getPkgSizeInfoParam = {String.class, IPackageStatsObserver.class};
                    getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", getPkgSizeInfoParam);
                }else{
                    getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);
                }
                PackageStatsObserver observer = new PackageStatsObserver(cacheInfo, total, clearCache);
                getPackageSizeInfo.invoke(pm, cacheInfo.packageName, observer);
            } catch (Exception e) {
                // Reflection failures are printed and rethrown; scanPackages catches them and
                // moves on to the next package.
                e.printStackTrace();
                throw e;
            }
        }
    }

    public static void cleanAllCaches(final Context context){
        // The flag alone picks the way: the direct deletion runs off the calling thread, while the
        // reflective request runs on the caller's thread.
        if (AppConfig.CLEAN_CACHE_DIRS_DIRECTLY) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clearExternalCaches(context.getApplicationContext());
                }
            }).start();
        } else {
            freeStorageSpace(context);
        }
    }

    private static void freeStorageSpace(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            Class[] methodParam = {long.class, IPackageDataObserver.class};
            final Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", methodParam);
            // getDataStorageSize gives the partition's whole capacity, so the request is one byte
            // less than that; the observer below ignores the completion result.
            long size = getDataStorageSize()-1L;
            freeStorageAndNotify.invoke(pm, size, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                }
            });
        } catch (Exception e) {
            // Any reflective failure, such as the method being absent, is only printed and never
            // reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Total capacity of the data partition in bytes, block count times block size: 1,000,000
     * blocks of 4096 bytes give 4,096,000,000. Both factors are long, so the product is computed
     * in long.
     */
    private static long getDataStorageSize() {
        File dataDir = Environment.getDataDirectory();
        String path = dataDir.getPath();
        StatFs statFs = new StatFs(path);
        long blocksize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return totalBlocks * blocksize;
    }

    /**
     * Accepts entries named cache in any letter case, such as Cache or CACHE; it doesn't check
     * that the entry is a directory.
     */
    private static class CacheDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().equals("cache");
        }
    }

    /**
     * Does nothing unless external storage is mounted for reading and writing.
     */
    public static void clearExternalCaches(Context context){
        if (isExternalStorageMounted()) {
            FileFilter cacheDirFilter = new CacheDirFilter();
            File externalCacheDir = context.getExternalCacheDir();
            File externalDataDir;
            // getExternalCacheDir gives <external>/Android/data/<this package>/cache, so two
            // parents up is the shared Android/data directory; a null from it throws here and
            // switches to the same path built from the storage root.
            try {
                externalDataDir = externalCacheDir.getParentFile().getParentFile();
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder dataBuilder = new StringBuilder();
                dataBuilder.append(Environment.getExternalStorageDirectory().getPath())
                        .append(File.separator)
                        .append("Android")
                        .append(File.separator)
                        .append("data");
                externalDataDir = new File(dataBuilder.toString());
            }
            // listFiles returns null when the directory is missing or can't be read, and then
            // nothing is deleted.
            File[] cachePackageDirs = externalDataDir.listFiles();
            if (cachePackageDirs == null) {
                return;
            }
            for (File cachePackageDir : cachePackageDirs) {
                // Only direct children named cache of each package directory are removed; an entry
                // that isn't a directory gives null and is skipped.
                File[] appCacheDirs = cachePackageDir.listFiles(cacheDirFilter);
                if (appCacheDirs == null) {
                    continue;
                }
                for (File cacheDir : appCacheDirs) {
                    FileUtils.deleteFile(cacheDir);
                }
            }
        }
    }

    /**
     * A read-only mount counts as not mounted.
     */
    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * One instance per requested package; total is the list size given to scanPackage, and it is
     * compared with the counter that all observers of the enclosing CacheCleaner share.
     */
    public class PackageStatsObserver extends IPackageStatsObserver.Stub{

        private AppCacheInfo info = new AppCacheInfo();
        private int total;
        private long size;
        private boolean clearCache;

        public PackageStatsObserver(AppCacheInfo info, int total, boolean clearCache){
            this.info = info;
            this.total = total;
            this.clearCache = clearCache;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            size = 0;
            // With the flag set, internal and external cache sizes are added, e.g. 2,000 + 500 =
            // 2,500 bytes; the result goes to scannedCacheSize and leaves cacheSize unchanged.
            if (AppConfig.HAS_EXTERNAL_CACHE_STATS) {
                size = pStats.cacheSize + pStats.externalCacheSize;
            } else {
                size = pStats.cacheSize;
            }
            info.scannedCacheSize = size;
            // Callbacks arrive on binder threads at once: the size is added before the count, and
            // only the callback whose increment reaches the total reports.
            totalCacheSize.addAndGet(size);
            if (reportedCount.incrementAndGet() == total) {
                if (listener != null) {
                    // Runs on the binder thread that delivered the last callback, so a listener
                    // that touches views has to post to the main thread.
                    listener.onScanned(totalCacheSize.get());
                }
            }
        }
    }

    /**
     * A listener set after the final callback has arrived never hears the result.
     */
    public void setListener(ScanCallback listener) {
        this.listener = listener;
    }

    /**
     * cacheSize is the sum of the cache sizes reported by the callbacks.
     */
    public interface ScanCallback{
        void onScanned(long cacheSize);
    }

    public void removeListener() {
        listener = null;
    }
}
