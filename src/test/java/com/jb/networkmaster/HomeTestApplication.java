/*
 * Application subclass for tests that resets process-wide state, then runs TheApplication's normal
 * startup.
 */
package com.jb.networkmaster;

import org.robolectric.util.ReflectionHelpers;

import unnamed.BoostStateManager;
import unnamed.NetworkTrafficRecorder;
import unnamed.PreferenceStore;
import unnamed.ServiceLocator;

/**
 * TheApplication as a fresh process would start it. Robolectric builds a new Application for each
 * test but keeps the class loader, so the process-wide singletons would still hold the previous
 * test's Application; they are cleared before the real onCreate runs.
 */
public class HomeTestApplication extends TheApplication {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate, so that startup creates these singletons again, bound to
        // this test's Application.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ServiceLocator.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkTrafficRecorder.class, "instance", null);
        // Fixed BoostStateManager flags make every test start from the same values instead of
        // whatever an earlier test left.
        BoostStateManager.setActive(true);
        BoostStateManager.setResultShown(false);
        BoostStateManager.setScanSucceeded(false);
        super.onCreate();
    }
}
