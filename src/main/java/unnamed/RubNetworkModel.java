/*
 * Implements the scan screen's model. Connection details come through NetworkInfoCollector,
 * machine lists go through a lazily created MachineDao, and scan times are kept in
 * PreferenceStore. It also provides a main-looper Handler that the presenter posts to, and it
 * relays NetworkState events from the app event bus to the presenter through a weak reference.
 * release drops the handler, collector and cache, so the presenter's destroy calls it last.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RubNetworkModel implements RubNetworkContracts.Model {

    private NetworkInfoCollector collector = new NetworkInfoCollector(TheApplication.getAppContext());

    /**
     * Bound to the main looper, so the runnables the presenter posts from the scan thread run on
     * the UI thread, where the views are touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private EventReceiver receiver;

    /**
     * Created on the first save or load, whichever comes first.
     */
    private MachineDao cache;

    /**
     * A weak reference, so the model and its receiver do not keep the presenter reachable.
     */
    private WeakReference<RubNetworkContracts.Presenter> presenterRef;


    @Override
    public void collectConnectionInfo(WifiNetInfo info, MachineBean machineBean) {
        collector.collectInfo(info, machineBean);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public String getUnvalidName() {
        // The presenter uses this placeholder both for names it cannot use and to sort such
        // machines last.
        return TheApplication.getAppContext().getResources().getString(R.string.rub_network_unvalid_machine_name);
    }

    @Override
    public void saveMachines(ArrayList<MachineBean> list, String networkId) {
        if(this.cache == null){
            this.cache = new MachineDao(TheApplication.getAppContext());
        }
        this.cache.saveMachines(list, networkId);
    }

    @Override
    public List<MachineBean> loadMachines(String networkId) {
        if(this.cache == null){
            this.cache = new MachineDao(TheApplication.getAppContext());
        }
        return this.cache.loadMachines(networkId);
    }

    @Override
    public void markScanned(String networkId) {
        // The network id itself is the preference key, and the value is a millisecond timestamp.
        PreferenceStore.getInstance(TheApplication.getAppContext()).putLong(networkId, System.currentTimeMillis());
    }

    @Override
    public long getLastScanTime(String networkId) {
        // Returns 0 for a network never scanned, which load's five-minute check always treats as
        // stale.
        return PreferenceStore.getInstance(TheApplication.getAppContext()).getLong(networkId, 0L);
    }

    @Override
    public boolean isNetworkAvailable() {
        return AppInfoUtils.isNetworkConnected(TheApplication.getAppContext());
    }

    @Override
    public String getMyDeviceName() {
        // The result takes the form "<own-device text>( <device name> )", with a space inside each
        // parenthesis.
        return TheApplication.getAppContext().getString(R.string.rub_network_item_my_device)+"( "+DeviceUtils.getDeviceName()+" )";
    }

    @Override
    public void registerPresenter(RubNetworkContracts.Presenter presenter) {
        presenterRef = new WeakReference<>(presenter);
        receiver = new EventReceiver(presenterRef);
        if (receiver != null) {
            TheApplication.getEventBus().register(receiver);
        }
    }

    @Override
    public void release(){
        // Checked first, since release may run without a prior registerPresenter.
        if (TheApplication.getEventBus().isRegistered(receiver)) {
            TheApplication.getEventBus().unregister(receiver);
        }
        receiver = null;
        if(handler != null){
            // Passing null removes every pending runnable, including scan callbacks that the
            // presenter posted but that have not run yet.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        collector = null;
        cache = null;
    }

    /**
     * Registered on the event bus by registerPresenter. It forwards only to a presenter that is
     * still reachable.
     */
    public static class EventReceiver {
        private WeakReference<RubNetworkContracts.Presenter> presenterRef;

        /**
         * The argument must be a NetworkState, since anything else fails the cast.
         */
        public void onEventMainThread(Object object) {
            this.onEventMainThread((NetworkState)object);
        }

        public EventReceiver(WeakReference<RubNetworkContracts.Presenter> presenterRef) {
            this.presenterRef = presenterRef;
        }

        // Type 3 means the network is connected; any other state counts as lost
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(NetworkState event) {
            // Once the presenter has been collected, the event is dropped.
            if (presenterRef.get() != null) {
                if (event.getType() == 3) {
                    presenterRef.get().onNetworkConnected();
                } else {
                    presenterRef.get().onNetworkLost();
                }
            }

        }
    }
}
