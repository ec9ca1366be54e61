package unnamed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 提供系统多方面信息的接口
 */
public interface SystemInfoProvider {
    /**
     * 注册广播接收器
     */
    void registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter);

    /**
     * 反注册广播接收器
     */
    void unregisterReceiver(BroadcastReceiver receiver);

    /**
     * @return {@link TelephonyManager}
     */
    TelephonyManager getTelephonyManager();

    /**
     * @return {@link WifiManager}
     */
    WifiManager getWifiManager();

    /**
     * @return {@link ConnectivityManager}
     */
    ConnectivityManager getConnectivityManager();

    /**
     * @return 系统安装的APP列表
     */
    List<ApplicationInfo> getInstalledApps();

    /**
     * @return APP名称
     */
    String getAppName(String pkgName);

    /**
     * @return 全部网卡接收的数据总和
     */
    long getTotalRxBytes();

    /**
     * @return 全部网卡发送的数据总和
     */
    long getTotalTxBytes();

    /**
     * @return 指定进程的网络接收数据大小
     */
    long getUidRxBytes(int uid);

    /**
     * @return 指定进程的网络发送数据大小
     */
    long getUidTxBytes(int uid);
    /**
     * @return 回环网卡接收的数据量
     */
    long getLoopbackRxBytes();

    /**
     * @return 回环网卡发送的数据量
     */
    long getLoopbackTxBytes();


}
