/*
 * Parses /proc/<pid>/cgroup into ControlGroup entries, one per line, and finds the entry for a
 * named subsystem. The raw text stays in ProcFile's content, and both the text and the list travel
 * through a Parcel.
 */
package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayList;

public final class Cgroup extends ProcFile {
    public final ArrayList<ControlGroup> controlGroups;

    public static Cgroup readCgroup(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    private Cgroup(String path) throws IOException {
        super(path);
        String[] lines = this.content.split("\n");
        this.controlGroups = new ArrayList<>();

        // A line whose ControlGroup constructor throws any exception is skipped, and the remaining
        // lines still parse.
        for (String line : lines) {
            try {
                this.controlGroups.add(new ControlGroup(line));
            } catch (Exception ignore) {}
        }
    }

    private Cgroup(Parcel in) {
        super(in);
        this.controlGroups = in.createTypedArrayList(ControlGroup.CREATOR);
    }

    /**
     * Subsystems are split on commas, so a group listed as cpu,cpuacct matches either cpu or
     * cpuacct. The first match in file order wins, and null means no group matched.
     */
    public ControlGroup findControlGroup(String subsystem) {
        for (ControlGroup group : this.controlGroups) {
            String[] subsystems = group.subsystems.split(",");
            for (String item : subsystems) {
                if (item.equals(subsystem)) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's path and content go first, in the order the Parcel constructor reads them
        // back.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.controlGroups);
    }

    public static final Creator<Cgroup> CREATOR = new Creator<Cgroup>() {
        @Override
        public Cgroup createFromParcel(Parcel source) {
            return new Cgroup(source);
        }

        @Override
        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };
}
