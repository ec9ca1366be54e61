/*
 * Callbacks a monthly traffic screen implements so MonthTrafficPresenter can push the period
 * range, the total with its unit, and either the per-app list or an empty state.
 */
package unnamed;

import java.util.List;

public interface MonthTrafficContract {

    interface MonthView {
        void setItems(List<TrafficItem> usages);

        void setTotal(String total);

        void setRange(String from, String to);

        void setListVisible(boolean isVisible);

        void setTotalUnit(String unit);

        void setEmptyVisible(boolean isVisible);
    }
}
