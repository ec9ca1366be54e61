/*
 * Static helper that sets logging from the application's debuggable flag and then installs the
 * crash handler for the given application.
 */
package unnamed;

import android.app.Application;

/**
 * Common start-up of every process, run first in Application.onCreate. Installs the crash handler
 * and turns on logging for debuggable builds. It must not touch ServiceLocator, which is set up
 * later and only in some processes.
 */
public class AppBootstrap {

    public static void init(Application application) {
        // Logging follows the debuggable bit of the application info, so it is on only for
        // debuggable packages.
        boolean debuggable = (application.getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Logger.enabled = debuggable;
        CrashHandler.install(application);
    }
}
