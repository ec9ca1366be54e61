/*
 * Appends timestamped lines to log.txt in a directory given at run time. Logger calls write for
 * every message it prints while logging is enabled. Until init has given a directory, write drops
 * every line.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the directory of the log file that Logger appends to while logging is enabled.
 */
public class LogManager {

    private static final String LOG_FILE = "log.txt";
    /**
     * Created lazily by the synchronized getInstance, so all logging goes to one instance.
     */
    private static LogManager sInstance;

    private String logDir;

    public static synchronized LogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogManager();
        }
        return sInstance;
    }

    public void init(Context context, String logDir) {
        // Only the directory is kept, and a later init switches future lines to the new directory.
        this.logDir = logDir;
    }

    /**
     * Synchronized so that lines from several threads are appended whole and one after another.
     */
    synchronized void write(String tag, String msg) {
        if (logDir == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(logDir);
            // When the directory cannot be created, the line is dropped silently.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Append mode keeps the earlier lines. The file is opened and closed for each line.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException ex) {
            // the log file is best effort
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }
}
