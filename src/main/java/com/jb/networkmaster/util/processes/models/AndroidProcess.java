/*
 * Holds one process, named by its pid, together with the command line read from /proc when the
 * object is built. readCmdline falls back to the name in /proc/<pid>/stat when the cmdline file
 * can't be read, is empty, or reads as "null". getCgroup and getStatus read their /proc files
 * afresh on each call. Only cmdline and pid cross a Parcel, and they are written and read in the
 * same order.
 */
package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

public class AndroidProcess implements Parcelable {
    public final String cmdline;
    public final int pid;

    static String readCmdline(int pid) throws IOException {
        String cmdline = null;

        try {
            cmdline = ProcFile.readFileContent(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException ignore) {
        }
        // ProcFile appends the first readLine result even when it is null, so an empty cmdline
        // file comes back as the text "null". A swallowed IOException leaves cmdline null, and
        // isEmpty catches that. Stat's own IOException still propagates.
        if (TextUtils.isEmpty(cmdline) || "null".equals(cmdline)) {
            cmdline = Stat.readStat(pid).getProcessName();
        }
        return cmdline;
    }

    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        cmdline = readCmdline(pid);
    }

    public Cgroup getCgroup() throws IOException {
        return Cgroup.readCgroup(pid);
    }

    public Status getStatus() throws IOException {
        return Status.readStatus(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdline);
        dest.writeInt(pid);
    }

    protected AndroidProcess(Parcel in) {
        this.cmdline = in.readString();
        this.pid = in.readInt();
    }

    public static final Creator<AndroidProcess> CREATOR = new Creator<AndroidProcess>() {
        @Override
        public AndroidProcess createFromParcel(Parcel source) {
            return new AndroidProcess(source);
        }

        @Override
        public AndroidProcess[] newArray(int size) {
            return new AndroidProcess[size];
        }
    };
}
