/*
 * Checks the crash path end to end: the default uncaught-exception handler present after start-up
 * must be a CrashHandler, and a crash passed to a freshly installed handler must write exactly one
 * report into CrashConfig's reportDir and then reach the handler that was default before install.
 * The JVM-wide default handler is shared by all tests, so it is captured when each test instance
 * is built and put back after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sytadex.go.feedback.crash.CrashConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Crash reports (issue 4, job 4): the handler installed at start-up writes the device info and
 * the stack trace into CrashConfig's folder and hands the crash on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so any report content reads without decoding
        // errors, and the asserted text is plain ASCII.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static File[] reports(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the folder does not exist yet, which is counted here as no
        // reports.
        return files == null ? new File[0] : files;
    }

    @Test
    public void aCrashIsWrittenWithDeviceInfoAndHandedOn() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        String dir = CrashConfig.getInstance().reportDir;
        assertTrue(dir.endsWith("/crash/"));
        // Old reports are removed first, so the count of one asserted below can only be this
        // crash's report.
        for (File old : reports(dir)) {
            old.delete();
        }

        final Throwable[] handedOn = new Throwable[1];
        // The recorder must be the default before install is called, since the installed handler
        // hands the crash on to that earlier default, as the assertSame below proves.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        CrashHandler.install(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        File[] written = reports(dir);
        assertEquals(1, written.length);
        String report = read(written[0]);
        // The exception is created inside this test, so the first frame printed after the message
        // line is a CrashReportTest method, and lines are joined by \n.
        assertTrue(report.contains("stack_trace_key=java.lang.RuntimeException: boom\nat unnamed.CrashReportTest"));
        assertTrue(report.contains("PackageName=com.jb.networkmaster\n"));
        assertTrue(report.contains("VersionName=" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));

        // a report without a stack trace is not written
        assertNull(CrashReportWriter.writeCrashReport(new Properties()));
    }
}
