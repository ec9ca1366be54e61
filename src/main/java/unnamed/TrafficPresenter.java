/*
 * Each show method queries stats afresh for the stored date, formats one figure and hands it to
 * one view setter. Because of this, the methods are independent and can be called in any order, or
 * called again to refresh.
 */
package unnamed;

import java.util.Date;

/**
 * Pushes the figures from CycleTrafficStats for one date into the summary view.
 * SpeedFormatter.formatSplit returns the number at index 0 and the unit at index 1.
 */
public class TrafficPresenter {
    private Date date;
    private TrafficSummaryContract.TrafficSummaryView view;
    private CycleTrafficStats stats;

    public TrafficPresenter(Date date, TrafficSummaryContract.TrafficSummaryView view,
                            CycleTrafficStats stats) {
        this.date = date;
        this.view = view;
        this.stats = stats;
    }

    public void showDailyAverage() {
        String[] averageSplit = SpeedFormatter.formatSplit(stats.getDailyAverage(date));
        view.setDailyAverage(averageSplit[0] + averageSplit[1]);
    }

    public void showDayCount() {
        int dayCount = stats.getDayCount(date);
        // The day count goes to the remaining-days field as plain digits.
        view.setRemainingDays(String.valueOf(dayCount));
    }

    public void showRemaining() {
        String[] remainingSplit = SpeedFormatter.formatSplit(stats.getRemainingTraffic(date));
        // Here the number and the unit go to separate setters, while the other figures are shown
        // joined.
        view.setRemaining(remainingSplit[0]);
        view.setRemainingUnit(remainingSplit[1]);
    }

    public void showMonthTotal() {
        String[] totalSplit = SpeedFormatter.formatSplit(stats.getMonthTotal());
        view.setMonthTotal(totalSplit[0] + totalSplit[1]);
    }

    public void showRecordedTraffic() {
        String[] recordedSplit = SpeedFormatter.formatSplit(stats.getRecordedTraffic(date));
        view.setRecordedTraffic(recordedSplit[0] + recordedSplit[1]);
    }

    public void showUsedTraffic() {
        String[] usedSplit = SpeedFormatter.formatSplit(stats.getUsedTraffic(date));
        view.setUsedTraffic(usedSplit[0] + usedSplit[1]);
    }

    public void showUsageRatio() {
        // Used traffic divided by the total, clamped to between 0.01 and 1.0. For example, 300 of
        // 1000 gives 0.3, 1 of 1000 is raised to 0.01, and 1200 of 1000 is capped at 1.0.
        double usedRatio = (double) stats.getUsedTraffic(date) / stats.getMonthTotal();
        if (usedRatio < 0.01D) {
            usedRatio = 0.01D;
        }
        if (usedRatio > 1.0D) {
            usedRatio = 1.00D;
        }

        view.setUsagePercent((float) usedRatio);
    }
}
