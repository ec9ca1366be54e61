/*
 * Robolectric test that starts the app from its manifest and checks the first launch. It covers
 * the Application's setup effects, the two services it starts, the launcher activity, and the
 * privacy page started from home without home finishing.
 */
package com.jb.networkmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jb.networkmaster.function.flowmanagement.service.NetworkFLowMonitorService;
import com.jb.networkmaster.function.privacy.PrivacyActivity;
import com.jb.networkmaster.homepage.MainActivity;
import com.jb.networkmaster.service.RealTimeNetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceStore;
import unnamed.ServiceLocator;

/** The app starts in its host: the Application's main-process branch, the launcher, privacy over home. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launchRunsMainProcessSetupAndShowsPrivacyOverHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TheApplication);
        // The presence of this preference shows that the Application's startup code ran in this
        // process.
        assertTrue(PreferenceStore.getInstance(app).contains("key_first_launch_time"));
        assertTrue(ServiceLocator.getInstance() != null);
        // getNextStartedService dequeues in start order. These two asserts therefore also require
        // NetworkFLowMonitorService to be started before RealTimeNetworkSpeedService.
        assertEquals(NetworkFLowMonitorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RealTimeNetworkSpeedService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes home through create, start and resume, so anything it starts on launch is
        // queued by the time it returns.
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Home stays open under the privacy page rather than being replaced by it.
        assertTrue(!home.isFinishing());
    }
}
