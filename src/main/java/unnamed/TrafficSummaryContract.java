/*
 * Setters a traffic summary screen offers for the usage percentage, monthly total, remaining
 * amount and its unit, daily average, days left, and recorded and used traffic.
 */
package unnamed;

public interface TrafficSummaryContract {

    interface TrafficSummaryView {
    	void setUsagePercent(float percent);

    	void setRemainingUnit(String unit);

        void setMonthTotal(String value);

        void setRemaining(String value);

        void setDailyAverage(String average);

        void setRemainingDays(String days);

        void setRecordedTraffic(String value);

        void setUsedTraffic(String value);
    }
}
