/*
 * Builds on AndroidProcess for a given pid. Any process whose status uid is outside the per-user
 * app range, or whose command line starts with '/', is rejected with
 * NotAndroidAppProcessException. Instances that pass keep the uid and derive the package name from
 * the command line.
 */
package com.jb.networkmaster.util.processes.models;

import java.io.IOException;

/**
 * A running process that belongs to an installed app: its uid is an application uid and its
 * command line is a process name, not the path of a native binary.
 */
public class AndroidAppProcess extends AndroidProcess {
    /** First and last app id of ordinary apps (Process.FIRST/LAST_APPLICATION_UID). */
    private static final int FIRST_APPLICATION_UID = 10000;
    private static final int LAST_APPLICATION_UID = 19999;
    /** App uids repeat per user: uid = userId * PER_USER_RANGE + appId. */
    private static final int PER_USER_RANGE = 100000;

    public final int uid;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        super(pid);
        uid = getStatus().getUid();
        // Example: uid 1010057 belongs to user 10 and has app id 10057, which is in range; uid
        // 1000 gives app id 1000 and is rejected.
        int appId = uid % PER_USER_RANGE;
        // getUid returns -1 when the status cannot be parsed, so the uid < 0 test rejects those
        // processes too.
        if (uid < 0 || appId < FIRST_APPLICATION_UID || appId > LAST_APPLICATION_UID
                || cmdline.startsWith("/")) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    /**
     * The package name: the process name up to its first ':' ("com.example:remote" gives
     * "com.example").
     */
    public String getPackageName() {
        int colon = cmdline.indexOf(':');
        return colon < 0 ? cmdline : cmdline.substring(0, colon);
    }

    public static final class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super("process " + pid + " is not an app process");
        }
    }
}
