package unnamed;

/**
 * Plain holder of per-package byte counts; fields are set directly by callers.
 */
public class AppTrafficSnapshot {

    public String packageName;
    public long receivedBytes;
    public long transmittedBytes;
}
