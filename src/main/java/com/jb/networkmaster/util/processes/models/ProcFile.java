/*
 * A File that reads its text once, when it is built, and keeps it, so later use sees that snapshot
 * rather than the live file. Subclasses pass a /proc path and parse content. The path and then the
 * content cross a Parcel in that order.
 */
package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {
    public final String content;

    protected static String readFileContent(String path) throws IOException {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // The first readLine is appended even when it is null, so an empty file yields the
            // text "null". Later lines are joined by '\n', and the result has no trailing newline.
            content.append(reader.readLine());
            String data = reader.readLine();
            while (data != null) {
                content.append('\n').append(data);
                data = reader.readLine();
            }
        } finally {
            // Closing in finally releases the reader even when a read throws.
            reader.close();
        }
        return content.toString();
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        this.content = readFileContent(path);
    }

    protected ProcFile(Parcel in) {
        super(in.readString());
        this.content = in.readString();
    }

    @Override
    public long length() {
        return this.content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(this.content);
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
