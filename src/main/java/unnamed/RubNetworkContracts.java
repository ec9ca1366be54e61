package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Contracts for the network scan screen. Model covers data and platform access, Presenter receives
 * connection changes, and View drives the list UI.
 */
public interface RubNetworkContracts {
    interface Model{
        void release();

        /**
         * Time in milliseconds of the last markScanned call for this network, or 0 if it was never
         * scanned.
         */
        long getLastScanTime(String networkId);

        void saveMachines(ArrayList<MachineBean> list, String networkId);

        String getMyDeviceName();

        void collectConnectionInfo(WifiNetInfo info, MachineBean machineBean);

        /**
         * Registers the presenter for connection events. release() undoes the registration.
         */
        void registerPresenter(RubNetworkContracts.Presenter presenter);

        String getUnvalidName();

        boolean isNetworkAvailable();

        void markScanned(String networkId);

        /**
         * Main-thread handler. The presenter posts all scan-listener UI work to it.
         */
        Handler getHandler();

        List<MachineBean> loadMachines(String networkId);
    }

    interface Presenter{
        void onNetworkConnected();

        void onNetworkLost();
    }

    interface View{
        void clearList();

        void addMachine(MachineBean machine);

        void setScanProgress(int scanned);

        void setNetworkName(String name);

        /**
         * calcPageCount subtracts the margin, reserved and extra slots from this, then divides by
         * getItemsPerPage.
         */
        int getTotalSlots();

        int getMarginSlots();

        int getReservedSlots();

        int getItemsPerPage();

        List<MachineBean> getMachines();

        void setPageCount(int pageNum);

        void showMachines(ArrayList<MachineBean> list);

        void setSubtitle(String format);

        void resetPage();

        int getExtraSlots();

        void hideTips();

        void showNoNetwork();

        void showEmptyHint();

        void hideLoading();

        void setListEnabled(boolean enabled);

        void destroyView();
    }
}
