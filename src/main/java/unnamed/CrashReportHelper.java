/*
 * Marks the start of a crash-report write with a log line, which appears only while Logger is
 * enabled.
 */
package unnamed;

/**
 * Called by CrashReportWriter once the report file is open, before the report is written.
 */
public class CrashReportHelper {

    private static final String TAG = "CrashReportHelper";

    public static void prepare() {
        Logger.log(TAG, "writing crash report");
    }
}
