/*
 * Drives the scan screen. start reads the connection and registers for network events, then load
 * either shows the cached list or runs a DeviceScanner on a one-thread executor. The scanner's
 * callbacks fire off the main thread and are posted to the model's main-thread handler. There,
 * names are resolved, rows are added, the list is stored and the rows are sorted. destroy stops
 * the scan, removes pending posts and releases the model before dropping its references.
 */
package unnamed;

import com.jb.networkmaster.function.rubnetwork.DeviceScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RubNetworkPresenter implements RubNetworkContracts.Presenter {
    private RubNetworkContracts.Model model;
    private RubNetworkContracts.View view;
    private final String TAG = "RubNetWorkPresenter";
    /**
     * Filled by refreshNetworkInfo. Its quote-stripped ssid is the key for both the cached list
     * and the last scan time.
     */
    private WifiNetInfo networkInfo = new WifiNetInfo();
    private DeviceScanner scanTask;
    private ExecutorService executor;
    private Future<Integer> scanFuture;
    private boolean firstLoad;
    /**
     * This device's bean. The collector fills it, and it is handed to every DeviceScanner.
     */
    private MachineBean currentMachine = new MachineBean();
    private boolean scanFinished = false;
    /**
     * Volatile because the scanner thread reads it in the callbacks while destroy writes it on the
     * main thread.
     */
    private volatile boolean destroyed;
    /**
     * Collects the found machines on the main thread until the scan-start callback saves and
     * clears them. It is null after destroy.
     */
    private ArrayList<MachineBean> machines = new ArrayList<>();
    private long scanStartTime;
    private DeviceScanner.ScanListener scanListener = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(final MachineBean machine, final int scannedCount) {
            if (!destroyed) {
                model.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null machine is skipped entirely, so the progress count does not move
                        // for it.
                        if (machine != null) {
                            // The name is resolved before addMachine so that the row shows the
                            // final name and type.
                            machine.setName(resolveDisplayName(machine));
                            view.addMachine(machine);
                            view.setScanProgress(scannedCount);
                            machines.add(machine);
                        }
                    }
                });
            }
        }

        @Override
        public void onScanStart() {
            if (!destroyed) {
                model.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        view.showEmptyHint();
                        view.hideLoading();
                        view.setListEnabled(true);
                        Logger.log(TAG, DateFormatter.format(System.currentTimeMillis() - scanStartTime, DateFormatter.TIME_FORMAT));
                        scanFinished = true;
                        // The scan time and machine list are stored under the SSID once the rows
                        // posted before this are in machines. load() compares that time and
                        // loadCachedMachines reads the list back.
                        model.markScanned(networkInfo.ssid);
                        model.saveMachines(machines, networkInfo.ssid);
                        machines.clear();
                    }
                });
            }
        }

        @Override
        public void onScanFinish() {
            // Sorted on the main thread, after the rows posted before it, as the adapter reads the
            // list there.
            if (!destroyed) {
                model.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sortMachines(view.getMachines());
                    }
                });
            }
        }
    };

    public RubNetworkPresenter(RubNetworkContracts.View view, RubNetworkContracts.Model model){
        this.view = view;
        this.model = model;
    }

    /**
     * Must run before load, because load reads networkInfo.ssid and firstLoad, which are set here.
     */
    public void start(){
        refreshNetworkInfo();
        destroyed = false;
        firstLoad = true;
        this.view.setNetworkName(this.networkInfo.ssid);
        this.model.registerPresenter(this);
    }

    public void load(){
        if(model.isNetworkAvailable()){
            this.view.setListEnabled(false);
            this.view.clearList();
            this.view.setScanProgress(0);
            this.view.resetPage();
            this.view.setSubtitle(DateFormatter.formatNow());
            this.view.setPageCount(calcPageCount());
            scanFinished = false;
            long lastScanTime= model.getLastScanTime(networkInfo.ssid);
            long now = System.currentTimeMillis();

            // On first load, reuse the cached result if the last scan is at most five minutes old
            if(firstLoad){
                // For example, a scan 3 minutes ago gives 180000 ms, which is at most 300000 ms,
                // so the cache is used. A network never scanned has a last time of 0 and is always
                // rescanned.
                if(now - lastScanTime <= 1000 * 60 * 5){
                    this.scanFinished = true;
                    loadCachedMachines();
                } else {
                    startTask(new DeviceScanner(networkInfo, currentMachine));
                }
                // Cleared in both branches, so every later load starts a fresh scan.
                firstLoad = false;
            } else {
                startTask(new DeviceScanner(networkInfo, currentMachine));
            }

            scanStartTime = System.currentTimeMillis();
        } else {
            this.view.showNoNetwork();
        }
    }

    private void refreshNetworkInfo(){
        model.collectConnectionInfo(networkInfo, currentMachine);
        // WifiInfo reports the SSID in double quotes, so "\"Home\"" becomes "Home" before it is
        // shown or used as a key.
        networkInfo.ssid = stripQuotes(networkInfo.ssid);
    }

    public void destroy(){
        // A second back or home before the screen is gone finds it torn down already.
        if (destroyed) {
            return;
        }
        // The scan is stopped before anything is cleared, so the scanner posts no further
        // callbacks.
        cancelScan();
        destroyed = true;
        this.view.destroyView();
        machines.clear();
        machines = null;
        // Drops the posted runnables that have not run yet, which would otherwise use the view
        // nulled below. This has to come before model.release, which sets the handler to null.
        this.model.getHandler().removeCallbacksAndMessages(null);
        this.model.release();
        this.view = null;
        this.model = null;
    }

    @Override
    public void onNetworkConnected() {
        // Only refreshes and shows the network name; it does not start a new scan.
        refreshNetworkInfo();
        this.view.setNetworkName(this.networkInfo.ssid);
    }

    @Override
    public void onNetworkLost() {
        this.view.hideTips();
        Logger.log(this.TAG, "notifyNetWorkNone");
        this.view.showEmptyHint();
        this.view.hideLoading();
        this.view.setListEnabled(true);
        this.scanFinished = true;
        // Shuts the executor down as well, so the next startTask creates a new one.
        cancelScan();
    }

    /**
     * Rounds up to whole pages. For example, 20 total, 2 margin, 1 reserved and 0 extra slots
     * leave 17 rows; at 5 per page, 17 / 5 = 3 and 15 < 17, so the result is 4. getItemsPerPage
     * must not return 0.
     */
    private int calcPageCount() {
        int totalSlots = this.view.getTotalSlots();
        int bannerSlots = this.view.getMarginSlots();
        int reservedSlots = this.view.getReservedSlots();
        int itemsPerPage = this.view.getItemsPerPage();
        int extraSlots = this.view.getExtraSlots();

        int totalRows = totalSlots - bannerSlots - reservedSlots - extraSlots;

        Logger.log(TAG,String.valueOf(extraSlots));
        // Round up so a partly filled page still counts
        int pages = totalRows / itemsPerPage;
        return pages * itemsPerPage < totalRows ? pages + 1 : pages;
    }

    protected void startTask(final DeviceScanner task) {
        if (this.executor == null) {
            // Has a single thread, so submitted scans run one at a time in the order they were
            // submitted.
            this.executor = Executors.newScheduledThreadPool(1);
        }
        this.scanFuture = this.executor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return runScan();
            }

            public Integer runScan() throws Exception {
                // scanTask is set only when the task starts running on the executor thread. A
                // cancelScan before that finds it null and relies on shutdownNow discarding the
                // queued task.
                scanTask = task;
                scanTask.setListener(scanListener);
                scanTask.startScan();
                return Integer.valueOf(1);
            }
        });
    }

    protected void cancelScan() {
        if (this.scanFuture != null) {
            if (!(this.scanFuture.isCancelled()
                    || this.scanFuture.isDone())) {
                // Passing true interrupts the scan thread if it is running.
                this.scanFuture.cancel(true);
            }
            this.scanFuture = null;
        }
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
        if (this.scanTask != null) {
            this.scanTask.stopScan();
            this.scanTask = null;
        }
    }

    public boolean isScanFinished() {
        return this.scanFinished;
    }

    private String resolveDisplayName(MachineBean bean) {
        String machineName = bean.getName();
        String firstName = bean.getNetBiosFirstName();
        String nextName = bean.getNetBiosNextName();
        if (bean.isOwnDevice()) {
           machineName = model.getMyDeviceName();
        } else {
            if (machineName != null) {
                if (machineName.equals("bogon")) {
                    machineName = model.getUnvalidName();
                } else if (machineName.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$")) {
                    machineName = model.getUnvalidName();
                }
                // Prefer a NetBIOS name over the placeholder name
                if (machineName.equals(model.getUnvalidName())) {
                    if (firstName != null && !firstName.equals("*SMBSERVER")) {
                        machineName = firstName;
                        bean.setMachineType(MachineBean.MachineType.COMPUTER);
                    } else if (nextName != null
                            && !nextName.equals("*SMBSERVER")) {
                        machineName = nextName;
                        bean.setMachineType(MachineBean.MachineType.COMPUTER);
                    }
                }
            }
        }
        return machineName;
    }

    private String stripQuotes(String str){
        return str != null ? str.replace("\"", "") : null;
    }

    private void loadCachedMachines(){
        List<MachineBean> cachedMachines = this.model.loadMachines(this.networkInfo.ssid);
        if(cachedMachines != null){
            // The cast requires loadMachines to return an ArrayList. When it returns null, nothing
            // below runs and the list stays disabled from load.
            ArrayList<MachineBean> mList = (ArrayList)cachedMachines;
            sortMachines(mList);
            this.view.showMachines(mList);
            this.view.setScanProgress(mList.size());
            this.view.hideLoading();
            this.view.setListEnabled(true);
        }
    }

    // Machines with the placeholder name go to the end of the list
    private void sortMachines(List<MachineBean> machines){
        if(machines != null){
            final String unvalidName = model.getUnvalidName();
            // Collections.sort is stable, so machines that compare equal keep their previous
            // order.
            Collections.sort(machines, new Comparator<MachineBean>() {
                @Override
                public int compare(MachineBean o1, MachineBean o2) {
                    int result = 0;
                    // A null name, which resolveDisplayName leaves as is, is not the placeholder.
                    if(!unvalidName.equals(o1.getName()) && unvalidName.equals(o2.getName())){
                        result = -1;
                    } else if (unvalidName.equals(o1.getName()) && !unvalidName.equals(o2.getName())){
                        result = 1;
                    }
                    return result;
                }
            });
        }
    }
}
