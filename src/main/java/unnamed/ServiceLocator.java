/*
 * Holds one shared set of data and system helpers, all built from the application context when
 * init first runs. init must be called before getInstance, which only returns the stored instance.
 */
package unnamed;

import android.content.Context;

public class ServiceLocator {
    private Context appContext;

    private static ServiceLocator instance;

    private SystemInfoProvider systemInfoProvider;
    private TrafficRecordStore trafficRecordStore;
    private TrafficDao trafficDao;
    private WifiScanDao wifiScanDao;
    private LocationHelper locationHelper;


    private AnalyticsHelper analyticsHelper;

    /**
     * Only the first call builds the instance; later calls keep it and ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ServiceLocator(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    private ServiceLocator(Context context) {
        // The application context is used so the helpers do not hold the caller's activity.
        this.appContext = context.getApplicationContext();
        systemInfoProvider = new DefaultSystemInfoProvider(appContext);
        trafficRecordStore = new TrafficRecordStore(appContext);
        trafficDao = new TrafficDao(appContext);
        wifiScanDao = new WifiScanDao(appContext);
        locationHelper = new LocationHelper(appContext);
        analyticsHelper = new AnalyticsHelper(appContext);
    }

    public SystemInfoProvider getSystemInfoProvider() {
        return systemInfoProvider;
    }

    public TrafficRecordStore getTrafficRecordStore() {
        return trafficRecordStore;
    }

    public TrafficDao getTrafficDao() {
        return trafficDao;
    }

    public WifiScanDao getWifiScanDao() {
        return wifiScanDao;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

}
