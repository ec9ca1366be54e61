/*
 * Mutable row object that TrafficDao fills from, and writes to, table traffic_item, one field per
 * column.
 */
package unnamed;

/**
 * One app's traffic on one day, as stored by TrafficDao. Byte counts are cumulative for that day;
 * lastRx/lastTx hold the uid counters seen at the last sample (the baseline for the next one).
 */
public class TrafficItem {
    /**
     * Together with date, this is the key that updateItem matches on.
     */
    public String packageName;
    public String appName;
    public int uid;
    /** Day key, DateFormatter.format(Date). Null for the recorder's history rows. */
    public String date;
    /** Time of a history row in ms; 0 for day rows. */
    public long time;
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;
    public long lastRx;
    public long lastTx;

    public TrafficItem() {
    }
}
