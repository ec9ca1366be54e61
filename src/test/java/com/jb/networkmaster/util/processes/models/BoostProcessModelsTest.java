package com.jb.networkmaster.util.processes.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import unnamed.ProcessLister;

/**
 * The /proc models behind the boost scan's process list (AppConfig.useProcessList): cgroup lines
 * and a status file of an app process as fixtures, and this JVM's own /proc entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostProcessModelsTest {

    @Test
    public void cgroupLinesParseAndSurviveAParcel() {
        ControlGroup cpuacct = new ControlGroup("3:cpuacct:/uid_10057/pid_2143");
        assertEquals(3, cpuacct.id);
        assertEquals("cpuacct", cpuacct.subsystems);
        assertEquals("/uid_10057/pid_2143", cpuacct.group);
        // cgroup v2: no subsystems; a group path may hold ':'
        ControlGroup v2 = new ControlGroup("0::/a:b");
        assertEquals("", v2.subsystems);
        assertEquals("/a:b", v2.group);
        for (String bad : Arrays.asList("", "garbage", "x:cpu:/")) {
            try {
                new ControlGroup(bad);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
            }
        }

        Parcel parcel = Parcel.obtain();
        cpuacct.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ControlGroup copy = ControlGroup.CREATOR.createFromParcel(parcel);
        assertEquals(cpuacct.toString(), copy.toString());
        parcel.recycle();
    }

    @Test
    public void statusGivesTheRealUid() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("/proc/2143/status");
        parcel.writeString("Name:\tcom.example.video\nState:\tS (sleeping)\nUid:\t10057\t10057\t10057\t10057\nGid:\t10057");
        parcel.setDataPosition(0);
        Status status = Status.CREATOR.createFromParcel(parcel);
        assertEquals("com.example.video", status.getValue("Name"));
        assertEquals(10057, status.getUid());
        parcel.recycle();
    }

    @Test
    public void ownJvmProcessIsReadButIsNoAppProcess() throws Exception {
        int pid = (int) ProcessHandle.current().pid();
        int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
        AndroidProcess process = new AndroidProcess(pid);
        assertFalse(process.cmdline.isEmpty());
        assertEquals(uid, process.getStatus().getUid());
        assertFalse(process.getCgroup().controlGroups.isEmpty());
        assertNotNull(Stat.readStat(pid).getProcessName());

        // a host user (root on CI) is no Android app uid
        try {
            new AndroidAppProcess(pid);
            fail("the JVM was taken for an app");
        } catch (AndroidAppProcess.NotAndroidAppProcessException expected) {
        }
        for (AndroidAppProcess app : ProcessLister.listProcesses()) {
            assertTrue(app.pid != pid);
        }
    }
}
