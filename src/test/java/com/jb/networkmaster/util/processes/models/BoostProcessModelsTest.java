/*
 * Reads this JVM's own /proc entry through AndroidProcess and its status, cgroup and Stat models.
 * It then checks that AndroidAppProcess rejects that process and that
 * ProcessLister.listProcesses() leaves it out.
 */
package com.jb.networkmaster.util.processes.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.ProcessLister;

/**
 * The /proc models behind the boost scan's process list (AppConfig.useProcessList), read from this
 * JVM's own /proc entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostProcessModelsTest {

    @Test
    public void ownJvmProcessIsReadButIsNoAppProcess() throws Exception {
        int pid = (int) ProcessHandle.current().pid();
        // Reads the owner uid from the unix:uid attribute of /proc/self, which
        // getStatus().getUid() must match.
        int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
        AndroidProcess process = new AndroidProcess(pid);
        assertFalse(process.cmdline.isEmpty());
        assertEquals(uid, process.getStatus().getUid());
        assertFalse(process.getCgroup().controlGroups.isEmpty());
        assertNotNull(Stat.readStat(pid).getProcessName());

        // a host user (root on CI) is no Android app uid
        try {
            // The constructor must throw NotAndroidAppProcessException; reaching fail() means the
            // JVM was accepted as an app.
            new AndroidAppProcess(pid);
            fail("the JVM was taken for an app");
        } catch (AndroidAppProcess.NotAndroidAppProcessException expected) {
        }
        // The JVM's own pid must not appear among the listed app processes.
        for (AndroidAppProcess app : ProcessLister.listProcesses()) {
            assertTrue(app.pid != pid);
        }
    }
}
