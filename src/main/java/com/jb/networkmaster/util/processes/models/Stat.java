package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;

import java.io.IOException;

public final class Stat extends ProcFile {
    private final String[] fields;

    public static Stat readStat(int pid) throws IOException {
        return new Stat(String.format("/proc/%d/stat", pid));

    }

    private Stat(String path) throws IOException {
        super(path);
        // Split on runs of whitespace, so index 1 holds the parenthesised command name, or only its
        // first word when the name has spaces.
        this.fields = this.content.split("\\s+");
    }

    private Stat(Parcel in) {
        super(in);
        this.fields = in.createStringArray();
    }

    public String getProcessName() {
        // For example, "(system_server)" becomes "system_server". The name runs from the first '('
        // to the last ')', so a name with spaces, split across fields, stays whole.
        return content.substring(content.indexOf('(') + 1, content.lastIndexOf(')'));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: path, content, then fields, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(this.fields);
    }

    public static final Creator<Stat> CREATOR = new Creator<Stat>() {
        @Override
        public Stat createFromParcel(Parcel source) {
            return new Stat(source);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };
}
