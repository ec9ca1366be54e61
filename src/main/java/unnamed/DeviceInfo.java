/*
 * Gathers a crash-report snapshot of the app and device into a Properties object: package version,
 * the given svn and uid strings, Build fields, data-partition storage, process and heap memory
 * figures, screen density and the maximum heap. collectDeviceInfo fills the map in one pass and
 * calls the two storage helpers and MemoryInfoReader along the way. Any exception stops collection
 * and is reported through CrashHandler.reportCollectError. The keys added before the failure are
 * still returned.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Properties;

public final class DeviceInfo {

    /**
     * Keys are written in a fixed order. Properties is a Hashtable and refuses null values, so a
     * null svn, uid or Build field throws NullPointerException. Control then jumps to the catch,
     * leaving only the keys put before it.
     */
    public static Properties collectDeviceInfo(Context ctx, String svn, String uid) {
        Properties crashInfo = new Properties();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            if (pi != null) {
                String versionName = (pi.versionName == null) ? "not set" : pi.versionName;
                // A versionCode of 0 is recorded as "not set"; any other value is stored with a
                // trailing space, e.g. 42 becomes "42 ".
                String versionCode = (pi.versionCode == 0) ? "not set" : pi.versionCode + " ";
                crashInfo.put("VersionName", versionName);
                crashInfo.put("VersionCode", versionCode);
            } else {
                crashInfo.put("PackageName", "Package info unavailable");
            }
            crashInfo.put("SVN", svn);
            crashInfo.put("PackageName", ctx.getPackageName());
            crashInfo.put("PhoneModel", Build.MODEL);
            crashInfo.put("AndroidVersion", Build.VERSION.RELEASE);
            crashInfo.put("BOARD", Build.BOARD);
            crashInfo.put("BRAND", Build.BRAND);
            crashInfo.put("DEVICE", Build.DEVICE);
            crashInfo.put("DISPLAY", Build.DISPLAY);
            crashInfo.put("FINGERPRINT", Build.FINGERPRINT);
            crashInfo.put("HOST", Build.HOST);
            crashInfo.put("ID", Build.ID);
            crashInfo.put("MODEL", Build.MODEL);
            crashInfo.put("PRODUCT", Build.PRODUCT);
            crashInfo.put("TAGS", Build.TAGS);
            crashInfo.put("TIME", "" + Build.TIME);
            crashInfo.put("TYPE", Build.TYPE);
            crashInfo.put("USER", Build.USER);
            crashInfo.put("uid", uid);

            // Both storage figures are byte counts for the data partition, turned into strings by
            // concatenation with an empty string.
            crashInfo.put("TotalMemSize", "" + getTotalStorage());
            crashInfo.put("AvaliableMemSize", "" + getAvailableStorage());
            crashInfo.put("FilePath", ctx.getFilesDir().getAbsolutePath());

            // When MemoryInfoReader returns null, the block below is skipped and "Mem Infos" is
            // set to "error".
            MemoryInfoReader mem = new MemoryInfoReader(ctx);
            Debug.MemoryInfo deviceUsageInfo = mem.getMemoryInfo();
            String deviceUsageStr = null;
            if (deviceUsageInfo != null) {
                StringBuilder deviceUsageBuilder = new StringBuilder();
                deviceUsageBuilder.append("{\n");

                deviceUsageBuilder.append("dalvikPss:").append(deviceUsageInfo.dalvikPss).append(" kb");
                deviceUsageBuilder.append("  dalvikSharedDirty=").append(deviceUsageInfo.dalvikSharedDirty).append(" kb");
                deviceUsageBuilder.append("  dalvikPrivateDirty=").append(deviceUsageInfo.dalvikPrivateDirty).append(" kb");

                deviceUsageBuilder.append("\n");

                deviceUsageBuilder.append("nativePss=").append(deviceUsageInfo.nativePss).append(" kb");
                deviceUsageBuilder.append("  nativeSharedDirty=").append(deviceUsageInfo.nativeSharedDirty).append(" kb");
                deviceUsageBuilder.append("  nativePrivateDirty=").append(deviceUsageInfo.nativePrivateDirty).append(" kb");

                deviceUsageBuilder.append("\n");

                deviceUsageBuilder.append("otherPss=").append(deviceUsageInfo.otherPss).append(" kb");
                deviceUsageBuilder.append("  otherSharedDirty=").append(deviceUsageInfo.otherSharedDirty).append(" kb");
                deviceUsageBuilder.append("  otherPrivateDirty=").append(deviceUsageInfo.otherPrivateDirty).append(" kb");

                long totalMemory = Runtime.getRuntime().totalMemory();
                long freeMemory = Runtime.getRuntime().freeMemory();

                deviceUsageBuilder.append("\n").append("dalvik:");
                // Total and allocated heap are shown in megabytes, e.g. a totalMemory of 16777216
                // bytes prints as 16.0M. The free figure below is divided only once and is shown
                // in kilobytes.
                deviceUsageBuilder.append("total = ").append((totalMemory / 1024.0f / 1024.0f)).append("M");
                deviceUsageBuilder.append("  alloc = ").append((totalMemory - freeMemory) / 1024.0f / 1024.0f).append("M");
                deviceUsageBuilder.append("  freeM = ").append(freeMemory / 1024.0f).append("K");

                deviceUsageBuilder.append("\n").append("native:");
                // Shifting right by 10 divides the native heap byte counts by 1024, giving whole
                // kilobytes; 3145728 >> 10 is 3072.
                deviceUsageBuilder.append("Heaps=").append((Debug.getNativeHeapSize() >> 10));
                deviceUsageBuilder.append("  AllocS=").append((Debug.getNativeHeapAllocatedSize() >> 10));
                deviceUsageBuilder.append("  FreeS=").append((Debug.getNativeHeapFreeSize() >> 10));

                deviceUsageBuilder.append("\n}");
                deviceUsageStr = deviceUsageBuilder.toString();

            }
            if (deviceUsageStr != null) {
                crashInfo.put("Mem Infos", deviceUsageStr);
            } else {
                crashInfo.put("Mem Infos", "error");
            }
            crashInfo.put("DENSITY", String.valueOf(ctx.getResources().getDisplayMetrics().density));
            // Integer division truncates to whole megabytes, so a 268435456-byte limit gives
            // "256MB".
            long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            crashInfo.put("Current Heap", Integer.toString((int) (maxMem))
                    + "MB");
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.reportCollectError();
        }
        return crashInfo;
    }


    /**
     * Multiplies the block count of the data directory's file system by its block size: 1,000,000
     * blocks of 4096 bytes give 4,096,000,000 bytes.
     */
    public static long getTotalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Same calculation as getTotalStorage, but uses the blocks available to the app instead of all
     * blocks.
     */
    public static long getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
}
