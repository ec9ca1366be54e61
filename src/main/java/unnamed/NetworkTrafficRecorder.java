/*
 * Keeps per-app byte totals split into Wi-Fi and mobile, built from the system's cumulative
 * per-uid counters. Each stored record carries a baseline (lastReceived/lastTransmitted), and its
 * totals grow by how far the counter has moved past that baseline, booked to whichever side
 * wifiConnected names. Creating the singleton registers the network receiver and runs initData,
 * which moves baselines to the current counters without booking anything. After that, each change
 * of Wi-Fi connection runs checkNetworkTraffic, which books the deltas, saves the changed records
 * and appends one history row per changed or new app.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NetworkTrafficRecorder {

    static private NetworkTrafficRecorder instance = null;
    /**
     * Whether Wi-Fi is the connected active network: taken at creation and flipped by the
     * receiver. It decides whether deltas are booked as Wi-Fi or mobile traffic.
     */
    private boolean wifiConnected = WifiSecurityDetector.getInstance().isWifiConnected();

    /**
     * Lazy singleton: the first call registers the receiver and syncs baselines; later calls reuse
     * that instance, including after unregister.
     */
    static public NetworkTrafficRecorder getInstance() {
        if (instance == null) {
            instance = new NetworkTrafficRecorder();
        }
        return instance;
    }

    /**
     * The wifiConnected initializer has already run when this body starts, so the first broadcast
     * is compared with the state at creation.
     */
    private NetworkTrafficRecorder() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ServiceLocator.getInstance().getSystemInfoProvider().registerReceiver(wifiStateReceiver, intentFilter);

        initData();
    }

    /**
     * Matches installed apps to stored records by package name. Bytes counted since the saved
     * baseline are not added to any total; the baseline just moves to the current counter.
     * Example: stored lastReceived 1000 and counter now 5000 give lastReceived 5000, with the
     * Wi-Fi and mobile totals unchanged.
     */
    private void initData() {
        Logger.debug("NetworkTrafficRecordPresenter", "initData");

        TrafficRecordStore recordStore =  ServiceLocator.getInstance().getTrafficRecordStore();
        // With no store, nothing is read or saved.
        if (recordStore != null) {
            List<AppTrafficRecord> records = recordStore.queryAll();
            List<AppTrafficRecord> recordsToSave = new ArrayList<>();
            boolean hasRecords = false;

            if (records != null) {
                if (records.size() > 0) {
                    hasRecords = true;
                }
            } else {
                // A null query result is treated as an empty store, so every installed app gets a
                // new record.
                records = new ArrayList<>();
            }

            SystemInfoProvider systemInfoProvider = ServiceLocator.getInstance().getSystemInfoProvider();

            // Matching is a nested scan over installed apps and stored records.
            for (ApplicationInfo applicationInfo : systemInfoProvider.getInstalledApps()) {
                long received = systemInfoProvider.getUidRxBytes(applicationInfo.uid);
                long transmitted = systemInfoProvider.getUidTxBytes(applicationInfo.uid);

                boolean needInsert = true;
                if (hasRecords) {
                    for (AppTrafficRecord recordItem : records) {
                        // An empty package name on either side never matches, so such an app
                        // always gets a new record.
                        if (!TextUtils.isEmpty(applicationInfo.packageName) && !TextUtils.isEmpty(recordItem.packageName)) {
                            if (applicationInfo.packageName.equals(recordItem.packageName)) {
                                boolean needUpdate = false;
                                if (recordItem.lastReceived != received) {
                                    recordItem.lastReceived = received;
                                    needUpdate = true;
                                }

                                if (recordItem.lastTransmitted != transmitted) {
                                    recordItem.lastTransmitted = transmitted;
                                    needUpdate = true;
                                }

                                // Only records whose counters moved are written again.
                                if (needUpdate) {
                                    recordsToSave.add(recordItem);
                                }

                                needInsert = false;
                                break;
                            }
                        }
                    }
                }

                if (needInsert) {
                    // New apps start with zero totals and the current counters as baseline, so
                    // traffic from before this point is never booked.
                    AppTrafficRecord newRecord = new AppTrafficRecord();
                    newRecord.packageName = applicationInfo.packageName;
                    newRecord.appName = systemInfoProvider.getAppName(applicationInfo.packageName);
                    newRecord.uid = applicationInfo.uid;
                    newRecord.mobileReceived = 0;
                    newRecord.mobileTransmitted = 0;
                    newRecord.wifiReceived = 0;
                    newRecord.wifiTransmitted = 0;
                    newRecord.lastReceived = received;
                    newRecord.lastTransmitted = transmitted;
                    recordsToSave.add(newRecord);
                    // Joins the searched list, though that scan runs only when the store had
                    // records at the start.
                    records.add(newRecord);
                }
            }

            // One batch write holds both the updated and the new records; the batch is empty when
            // nothing moved.
            recordStore.saveAll(recordsToSave);
        }
    }

    /**
     * Stops the Wi-Fi change handling; the instance and its state stay in place.
     */
    public void unregister() {
        if (wifiStateReceiver != null) {
            ServiceLocator.getInstance().getSystemInfoProvider().unregisterReceiver(wifiStateReceiver);
        }
    }

    /**
     * Acts only when Wi-Fi becomes or stops being the connected active network; other network
     * changes are ignored.
     * checkNetworkTraffic runs before wifiConnected is updated, so traffic is booked under the
     * state that held while it accrued.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean nowWifiConnected = WifiSecurityDetector.getInstance().isWifiConnected();
            if (wifiConnected != nowWifiConnected) {
                checkNetworkTraffic();
                wifiConnected = nowWifiConnected;
            }
        }
    };

    /**
     * Books the traffic since the stored baselines. Each changed or new app also gets a
     * TrafficItem history row, inserted through trafficDao at once, while the records are saved in
     * one batch at the end.
     */
    private void checkNetworkTraffic() {
        Logger.info("NetworkTrafficRecordPresenter", "doCheckNetworkTraffic");

        long currentTime = System.currentTimeMillis();

        TrafficRecordStore recordStore = ServiceLocator.getInstance().getTrafficRecordStore();
        TrafficDao trafficDao = ServiceLocator.getInstance().getTrafficDao();

        List<AppTrafficRecord> records = recordStore.queryAll();
        List<AppTrafficRecord> recordsToSave = new ArrayList<>();
        boolean hasRecords = false;

        if (records != null) {
            if (records.size() > 0) {
                hasRecords = true;
            }
        } else {
            // A null query result means every installed app is handled as new.
            records = new ArrayList<>();
        }

        SystemInfoProvider systemInfoProvider = ServiceLocator.getInstance().getSystemInfoProvider();

        for (ApplicationInfo applicationInfo : systemInfoProvider.getInstalledApps()) {
            long received = systemInfoProvider.getUidRxBytes(applicationInfo.uid);
            long transmitted = systemInfoProvider.getUidTxBytes(applicationInfo.uid);

            Logger.info("NetworkTrafficRecordPresenter", "package:" + applicationInfo.packageName +  ", uid:" + String.valueOf(applicationInfo.uid)
                    + ", received:" + String.valueOf(received) + ", transmitted:" + String.valueOf(transmitted));

            boolean needInsert = true;
            if (hasRecords) {
                for (AppTrafficRecord recordItem : records) {
                    if (!TextUtils.isEmpty(applicationInfo.packageName) && !TextUtils.isEmpty(recordItem.packageName)) {
                        if (applicationInfo.packageName.equals(recordItem.packageName)) {
                            // A changed uid is only logged; the record keeps its stored uid, and
                            // the new counters are diffed against the old baseline.
                            if (recordItem.uid != applicationInfo.uid) {
                                Logger.debug("NetworkTrafficRecordPresenter", "UID changed");
                            }

                            boolean needUpdate = false;
                            long receivedDiff = 0;
                            if (recordItem.lastReceived != received) {
                                Logger.debug("NetworkTrafficRecordPresenter", "DB last receive:" + String.valueOf(recordItem.lastReceived) + " mobile receive:" + recordItem.mobileReceived + " wifi receive:" + recordItem.wifiReceived);

                                // Example: lastReceived 1000, received 1500 gives 500, added to
                                // wifiReceived while wifiConnected. A counter below lastReceived
                                // gives a negative diff, added unchanged.
                                receivedDiff = received - recordItem.lastReceived;
                                if (wifiConnected) {
                                    recordItem.wifiReceived += receivedDiff;
                                } else {
                                    recordItem.mobileReceived += receivedDiff;
                                }
                                recordItem.lastReceived = received;
                                needUpdate = true;
                            }

                            // Stays 0 when the transmit counter did not move, and the history row
                            // then records 0.
                            long transmittedDiff = 0;
                            if (recordItem.lastTransmitted != transmitted) {
                                Logger.debug("NetworkTrafficRecordPresenter", "DB Last submit:" + String.valueOf(recordItem.lastTransmitted) + " mobile submit:" + recordItem.mobileTransmitted + " wifi submit:" + recordItem.wifiTransmitted);

                                // Example: lastTransmitted 200 and transmitted 260 give 60, added
                                // to mobileTransmitted while wifiConnected is false.
                                transmittedDiff = transmitted - recordItem.lastTransmitted;
                                if (wifiConnected) {
                                    recordItem.wifiTransmitted += transmittedDiff;
                                } else {
                                    recordItem.mobileTransmitted += transmittedDiff;
                                }
                                recordItem.lastTransmitted = transmitted;
                                needUpdate = true;
                            }

                            // The history row holds only this check's delta, on the side chosen by
                            // wifiConnected. The other side keeps its default.
                            if (needUpdate) {
                                // Marks a record changed by a check; records created by a check
                                // get false.
                                recordItem.isUpdate = true;
                                recordsToSave.add(recordItem);

                                TrafficItem trafficItem = new TrafficItem();
                                trafficItem.appName = recordItem.appName;
                                trafficItem.packageName = recordItem.packageName;

                                if (wifiConnected) {
                                    trafficItem.wifiRx = receivedDiff;
                                    trafficItem.wifiTx = transmittedDiff;
                                } else {
                                    trafficItem.mobileRx = receivedDiff;
                                    trafficItem.mobileTx = transmittedDiff;
                                }

                                // Formatting and parsing back with DATE_FORMAT cuts the time down
                                // to what that format keeps; on a ParseException, time keeps its
                                // default.
                                String formatedRecordTime = DateFormatter.format(System.currentTimeMillis(), DateFormatter.DATE_FORMAT);
                                try {
                                    trafficItem.time = DateFormatter.DATE_FORMAT.parse(formatedRecordTime).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                trafficDao.insertItem(trafficItem);
                            }

                            needInsert = false;
                            break;
                        }
                    }
                }
            }

            // An app with no matching record has its whole current counter booked as traffic on
            // the side in effect. Example: with Wi-Fi connected, counters 3000/800 give
            // wifiReceived 3000 and wifiTransmitted 800, and the history row holds the same
            // figures.
            if (needInsert) {
                Logger.info("NetworkTrafficRecordPresenter", "------ insert new model ------");

                AppTrafficRecord newRecord = new AppTrafficRecord();
                newRecord.isUpdate = false;
                newRecord.packageName = applicationInfo.packageName;
                newRecord.appName = systemInfoProvider.getAppName(applicationInfo.packageName);
                newRecord.uid = applicationInfo.uid;

                if (wifiConnected) {
                    newRecord.wifiReceived = received;
                    newRecord.wifiTransmitted = transmitted;
                } else {
                    newRecord.mobileReceived = received;
                    newRecord.mobileTransmitted = transmitted;
                }

                newRecord.lastReceived = received;
                newRecord.lastTransmitted = transmitted;
                recordsToSave.add(newRecord);

                TrafficItem trafficItem = new TrafficItem();
                trafficItem.appName = newRecord.appName;
                trafficItem.packageName = newRecord.packageName;

                if (wifiConnected) {
                    trafficItem.wifiRx = received;
                    trafficItem.wifiTx = transmitted;
                } else {
                    trafficItem.mobileRx = received;
                    trafficItem.mobileTx = transmitted;
                }

                trafficDao.insertItem(trafficItem);
            }
        }

        // Saves all changed and new records in one call after the loop.
        recordStore.saveAll(recordsToSave);

        // Logs how many milliseconds the whole check took.
        Logger.info("NetworkTrafficRecordPresenter", "------ check end ------ " + String.valueOf(System.currentTimeMillis() - currentTime));
    }
}
