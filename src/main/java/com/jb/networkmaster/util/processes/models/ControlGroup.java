/*
 * Parcelable value type for one cgroup entry, parsed from a text line or rebuilt from a parcel.
 * CREATOR lets it travel in a Parcel with its three fields in a fixed order.
 */
package com.jb.networkmaster.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/<pid>/cgroup: "id:subsystems:group", e.g. "3:cpuacct:/uid_10057/pid_2143".
 */
public class ControlGroup implements Parcelable {
    public final int id;
    public final String subsystems;
    public final String group;

    /**
     * Throws on a line that is not "id:subsystems:group" with a numeric id, so Cgroup drops it.
     */
    protected ControlGroup(String line) throws NumberFormatException, IndexOutOfBoundsException {
        // The limit of 3 keeps any further colons inside group, so a path that contains ':' is not
        // split.
        String[] fields = line.split(":", 3);
        // A non-numeric id throws NumberFormatException; a line with fewer than three fields makes
        // fields[1] or fields[2] throw ArrayIndexOutOfBoundsException, a kind of
        // IndexOutOfBoundsException.
        id = Integer.parseInt(fields[0]);
        subsystems = fields[1];
        group = fields[2];
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ControlGroup(Parcel in) {
        this.id = in.readInt();
        this.subsystems = in.readString();
        this.group = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: id, subsystems, group, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.subsystems);
        dest.writeString(this.group);
    }

    public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel source) {
            return new ControlGroup(source);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}
