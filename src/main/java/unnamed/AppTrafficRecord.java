/*
 * Plain mutable holder with public fields and no logic: the app's identity, received and
 * transmitted totals split into mobile and Wi-Fi, and the previous counter values.
 */
package unnamed;

/**
 * Cumulative traffic of one app, kept by TrafficRecordStore for NetworkTrafficRecorder. The last*
 * fields are the uid counters seen at the previous check.
 */
public class AppTrafficRecord {
    public String packageName;
    public String appName;
    public int uid;
    public long mobileReceived;
    public long mobileTransmitted;
    public long wifiReceived;
    public long wifiTransmitted;
    public long lastReceived;
    public long lastTransmitted;
    /** True when the record already has a row, so saveAll updates it instead of inserting. */
    public boolean isUpdate;

    public AppTrafficRecord() {
    }
}
