package unnamed;

/**
 * A stored speed-test result: its key, the speed in bytes/s and the time it was saved, in ms.
 * Fields are set directly by callers.
 */
public class AppTrafficSnapshot {

    public String key;
    public long speed;
    public long savedTime;
}
