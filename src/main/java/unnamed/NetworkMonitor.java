/*
 * Single instance, created on first request, that reads the active connection from
 * ConnectivityManager and posts a NetworkState event through TheApplication describing it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkmaster.TheApplication;

public class NetworkMonitor {

    private static NetworkMonitor instance;

    private TrafficRepository flowData = new TrafficRepository();

    private int lastType = 2;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * 当前使用网络的类型
     */
    public void refreshNetworkType() {
        ConnectivityManager connMgr = (ConnectivityManager) TheApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // No active network is posted as type 2 and logged as NO_CONNECT.
        if (info == null) {
            TheApplication.postEvent(new NetworkState(2));
            Logger.warn("FlowManagementManager", "判断网络类型 : " + "NO_CONNECT");
            return;
        }
        
        // Mobile is posted as 0 and Wi-Fi as 3. Any other connection type falls to the default
        // branch, so no event is posted and nothing is logged.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                TheApplication.postEvent(new NetworkState(0));
                Logger.warn("FlowManagementManager", "判断网络类型 : " + "MOBILE_CONNECT");
                break;
            case ConnectivityManager.TYPE_WIFI:
                TheApplication.postEvent(new NetworkState(3));
                Logger.warn("FlowManagementManager", "判断网络类型 : " + "WIFI_CONNECT");
                break;
            default:
                break;
        }
    }

    

}
