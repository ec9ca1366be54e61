/*
 * Fills the seven day slots of a WeekView from TrafficRepository, walking from index 6 down to 0.
 * Each slot's date is the stored date offset by the slot's index. refresh puts the view into the
 * loading state, and loadWeekDays fills the slots and clears it. checkWeeklyLimit reads back the
 * per-day usage the view reports.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class WeekTrafficPresenter implements WeekTrafficContract.WeekPresenter {


    private WeekTrafficContract.WeekView view;
    private Date date;
    private TrafficRepository flowData;

    public WeekTrafficPresenter(Date date, WeekTrafficContract.WeekView view, TrafficRepository flowData) {
        this.view = view;
        this.flowData = flowData;
        this.date = date;
    }

    @Override
    public void refresh() {
        this.view.setEmptyVisible(false);
        this.view.setLoading(true);
    }

    @Override
    public void loadWeekDays() {
        // isFirst stays true until a day with data is found. Empty slots met before that are
        // disabled rather than shown as zero, except slot 0.
        boolean isFirst = true;
        for (int i = 6; i >= 0; i--) {
            Date day = DateFormatter.offsetDays(date, i);
            view.setDayEnabled(true, i);
            view.setDayDate(day, i);
            List<TrafficItem> usages = flowData.getTopApps(day);
            if (usages.size() > 0) {
                view.setDayHasData(true, i);
                view.setDayNoData(false, i);
                // 流量
                long cellular = flowData.getRecordedTraffic(day);
                String[] value = SpeedFormatter.format((double) cellular);
                view.setDayValue(value[0], i);
                view.setDayUnit(value[1], i);

                // More than three apps sets the warning and drops the entry at index 3, so a list
                // of four keeps three.
                if(usages.size() > 3){
                    view.setDayWarning(true, i);
                    usages.remove(3);
                }else if(usages.size() <= 3){
                	view.setDayWarning(false, i);
                }
                view.setDayItems(usages, i);
                isFirst = false;
            } else {
                // 是否还有后面的数据
                if(isFirst && i != 0){
                    view.setDayEnabled(false, i);
                }else{
                    view.setDayHasData(false, i);
                    view.setDayValue(String.valueOf(0), i);
                    view.setDayUnit("B", i);
                    view.setDayNoData(true, i);
                }
            }
        }
        view.setLoading(false);
    }

    /**
     * Sums the usage of slots 1 to 6, leaving slot 0 out, and shows the empty state when the sum
     * is below 48. Six days of 8 each reach 48 and hide it.
     */
    public void checkWeeklyLimit() {
        int totalUsage = 0;
        for (int i = 1; i < 7; i++) {
            totalUsage += view.getDayUsage(i);
        }
        if (totalUsage < 48) {
            view.setEmptyVisible(true);
        } else {
            view.setEmptyVisible(false);
        }
    }
}
