package unnamed;

public interface TrafficSummaryContract {

    /**
     * Every value except the usage percent arrives as a preformatted string.
     */
    interface TrafficSummaryView {
    	void setUsagePercent(float percent);

    	void setTotalText(String total);

        void setDownload(String value);

        void setUpload(String value);

        void setPeriod(String period);

        void setStartDate(String start);

        void setEndDate(String end);

        void setAverage(String average);
    }
}
