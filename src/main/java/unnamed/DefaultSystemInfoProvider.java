/*
 * Implements SystemInfoProvider on Android by passing each call to the held Context, to Android
 * system services, to AppInfoUtils, to TrafficStats, or to SysFileReader for the loopback
 * interface counters. The context is fixed at construction, and every method uses either it or a
 * static helper, so the class keeps no other state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.jb.networkmaster.TheApplication;

import java.util.List;

/**
 * Android实现
 */
public class DefaultSystemInfoProvider implements SystemInfoProvider {

    private Context context;

    /**
     * A null context falls back to TheApplication.getInstance(); a non-null one is kept as given.
     */
    public DefaultSystemInfoProvider(Context context) {
        if (context != null) {
            this.context = context;
        } else {
            this.context = TheApplication.getInstance();
        }
    }

    @Override
    public void registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public List<ApplicationInfo> getInstalledApps() {
        return AppInfoUtils.getInstalledApps(context);
    }

    @Override
    public String getAppName(String pkgName) {
        return AppInfoUtils.getAppName(context, pkgName);
    }

    @Override
    public long getTotalRxBytes() {
        // TrafficStats counts bytes since device boot across all interfaces and reports
        // TrafficStats.UNSUPPORTED when the device cannot supply the figure; that value is
        // returned unchanged.
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getUidRxBytes(int uid) {
        // Per-uid counters also come straight from TrafficStats, so whatever it reports for a uid
        // is passed through as is.
        return TrafficStats.getUidRxBytes(uid);
    }

    @Override
    public long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    @Override
    public long getLoopbackRxBytes() {
        // Loopback traffic is read from the kernel's sysfs statistics files for the lo interface,
        // one file for received bytes and one for sent bytes.
        return SysFileReader.readLong("/sys/class/net/lo/statistics/rx_bytes");
    }

    @Override
    public long getLoopbackTxBytes() {
        return SysFileReader.readLong("/sys/class/net/lo/statistics/tx_bytes");
    }

}
