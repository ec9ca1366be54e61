/*
 * Contract between a seven-day traffic view and its presenter. The view exposes setters addressed
 * by a day index, plus loading and empty-state switches, and reports each day's usage back. The
 * presenter loads the days, checks a weekly threshold and resets the view to a loading state.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public interface WeekTrafficContract {

    interface WeekView {
        void setDayValue(String value, int day);

        void setDayUnit(String unit, int day);

        void setDayItems(List<TrafficItem> items, int day);

        void setDayWarning(boolean warning, int day);
        
        void setDayNoData(boolean noData, int day);

        int getDayUsage(int day);

        void setEmptyVisible(boolean visible);

        void setDayDate(Date date, int day);

        void setDayEnabled(boolean enabled, int day);

        void setDayHasData(boolean hasData, int day);

        void setLoading(boolean loading);
 		
    }

    interface WeekPresenter {

        void loadWeekDays();

        void checkWeeklyLimit();

        void refresh();
    }
}
