/*
 * Installs a process-wide uncaught-exception handler that saves a crash report and then passes the
 * exception along. install() points CrashConfig's report directory at the app's crash folder and
 * puts a new handler in front of whatever handler was the default. When a thread dies,
 * uncaughtException gathers the device properties, adds the stack trace text and hands the whole
 * set to CrashReportWriter. Any failure inside that step is swallowed, so the earlier handler is
 * still called with the original exception.
 */
package unnamed;

import android.content.Context;

import com.jb.networkmaster.AppPaths;
import com.sytadex.go.feedback.crash.CrashConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * The app's uncaught-exception handler: writes the device info and the stack trace as a crash
 * report under CrashConfig's reportDir, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * Reports go to the "crash" folder under the app's folder. Installing again replaces the
     * earlier handler instead of wrapping it.
     */
    public static void install(Context context) {
        // This is set on every install, so the path always follows the current AppPaths.appDir.
        CrashConfig.getInstance().reportDir = AppPaths.appDir + "/crash/";
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When a CrashHandler is already installed, its saved predecessor is used instead, so
        // installing twice writes one report per crash, not two.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previous;
        }
        // The application context is kept, so the handler never holds on to an activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Properties report = DeviceInfo.collectDeviceInfo(context, "", AppConfig.getUserId(context));
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            // The stack trace goes in as one more property under "stack_trace_key", beside the
            // device info.
            report.setProperty("stack_trace_key", stackTrace.toString());
            CrashReportWriter.writeCrashReport(report);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no earlier handler, the exception goes no further once the report is written.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * Called when the device info could not be collected completely.
     */
    public static void reportCollectError() {
        Logger.log(TAG, "error while collecting crash data");
    }
}
