/*
 * Splits the traffic-plan settings screen into a view and a presenter. The view shows stored
 * values and hands back raw input; the presenter loads, validates and saves those values.
 */
package unnamed;

import java.util.List;

public interface FlowSetContract {
    interface FlowSetView {
        void refreshUi();

        void setFlowEnabled(boolean enabled);

        void showMonthTotal(String[] totalSplit);

        void showUsedTraffic(String usedText);

        void showStartDay(int startDay);

        /**
         * Both day-list methods receive 31 flags, with only the flag of the selected start day set
         * to true.
         */
        void setStartDayOptions(List<Boolean> options);

        void setSaveEnabled(boolean enabled);

        void closeView();

        void showSaveSuccess();

        void showStartDayList(List<Boolean> options);

        /**
         * The input getters return raw text, which may still hold thousands separators.
         */
        String getTotalInput();

        String getTotalUnit();

        String getUsedInput();

        String getUsedUnit();
    }

    interface FlowSetPresenter {
        void loadMonthTotal();

        void loadUsedTraffic();

        void loadStartDay();

        void loadStartDayList();

        void onCancel();

        void onFlowDisabled();

        void onSave();

        void onStartDaySelected(int startDay);

        void onLimitInputChanged(String totalText);

        void checkTotalInput();
    }
}
