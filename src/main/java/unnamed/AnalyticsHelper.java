/*
 * Stateless class: its constructor accepts a context and stores nothing, so instances carry no
 * data.
 */
package unnamed;

import android.content.Context;

/**
 * The analytics helper ServiceLocator builds; it keeps nothing, the reports themselves go through
 * StatisticsReporter.
 */
public class AnalyticsHelper {

    public AnalyticsHelper(Context context) {
    }
}
