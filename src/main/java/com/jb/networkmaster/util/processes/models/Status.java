/*
 * Wraps the text of /proc/<pid>/status that ProcFile reads and looks fields up by name; getUid
 * builds on getValue. CREATOR rebuilds instances from a Parcel through ProcFile's parcel
 * constructor.
 */
package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;

import java.io.IOException;

/**
 * /proc/<pid>/status: one "Name:\tvalue" field per line.
 */
public final class Status extends ProcFile {

    public static Status readStatus(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    private Status(String path) throws IOException {
        super(path);
    }

    private Status(Parcel in) {
        super(in);
    }

    /**
     * The text after "fieldName:" up to the end of its line, trimmed; null when there is no
     * such field.
     */
    public String getValue(String fieldName) {
        String[] lines = this.content.split("\n");
        for (String line : lines) {
            // The colon is part of the match, so a line for a longer name with the same start is
            // not taken. The first matching line wins.
            if (line.startsWith(fieldName + ":")) {
                return line.substring(fieldName.length() + 1).trim();
            }
        }
        return null;
    }

    /**
     * The real uid, the first number of the "Uid:" line; -1 when it cannot be read.
     */
    public int getUid() {
        try {
            // For a line such as "Uid:\t10057\t10057\t10057\t10057", the value splits on
            // whitespace and the first number, 10057, is returned. A missing field gives null, and
            // the exception that follows also yields -1.
            return Integer.parseInt(getValue("Uid").split("\\s+")[0]);
        } catch (Exception e) {
            return -1;
        }
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
