/*
 * Fills a MonthView from TrafficRepository for one of two periods. The first is the calendar month
 * of the stored date; the second is a cycle built from the repository's start day and that date.
 * Each load sets the range first, then passes the item list and a byte total to showSummary.
 * showSummary formats the total and switches between the list and the empty state.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class MonthTrafficPresenter {


    private MonthTrafficContract.MonthView view;
    private TrafficRepository flowData;
    private Date date;

    public MonthTrafficPresenter(Date date, MonthTrafficContract.MonthView view, TrafficRepository flowData) {
        this.view = view;
        this.flowData = flowData;
        this.date = date;
    }

    public void loadMonthly() {
        List<TrafficItem> usages = flowData.getProcessedRecords(date);
        long cellular = flowData.getRecordedTraffic(date);
        // Both range ends show the same formatted month.
        view.setRange(DateFormatter.formatMonth(date), DateFormatter.formatMonth(date));
        showSummary(usages, cellular);
    }

    public void loadCustomPeriod() {
    	int startDay = flowData.getStartDay();
        List<TrafficItem> usages = flowData.getRecordsForCycle(startDay, date);
        long cellular = flowData.getUsedTraffic(date);
        String from = DateFormatter.formatCycleStart(startDay,date);
        String to = DateFormatter.formatCycleEnd(date);
        view.setRange(from, to);
        showSummary(usages, cellular);
    }


    private void showSummary(List<TrafficItem> usages, long recordedTraffic) {
        // 总流量汇总
        String[] value = SpeedFormatter.format((double) recordedTraffic);
        view.setTotal(value[0]);
        view.setTotalUnit(value[1]);
        // 流量详情
        if (usages.size() > 0) {
            view.setListVisible(true);
            view.setEmptyVisible(false);
            view.setItems(usages);
        } else {
            view.setListVisible(false);
            view.setEmptyVisible(true);
        }
    }
}
