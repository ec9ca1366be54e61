package unnamed;

import android.content.Context;

/**
 * Holds the app context for analytics; the reports themselves go through StatisticsReporter.
 */
public class AnalyticsHelper {

    private final Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
