/*
 * Walks the /proc directory and builds an AndroidAppProcess for every numeric entry, dropping any
 * entry that cannot be built.
 */
package unnamed;

import com.jb.networkmaster.util.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists running app processes from /proc, for systems where ActivityManager no longer reports
 * other apps' processes.
 */
public class ProcessLister {

    /**
     * One entry per /proc/<pid> that reads as an app process. Processes that are not apps, have
     * ended, or cannot be read are skipped, so the list may be empty.
     */
    public static List<AndroidAppProcess> listProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        File[] files = new File("/proc").listFiles();
        // listFiles returns null when /proc cannot be listed; the empty list is returned then.
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            // Only process-id directories pass the all-digits test; entries such as self or net
            // are skipped.
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            try {
                // Any exception from the constructor drops just that pid, and the walk goes on.
                processes.add(new AndroidAppProcess(Integer.parseInt(file.getName())));
            } catch (Exception ignore) {
            }
        }
        return processes;
    }
}
