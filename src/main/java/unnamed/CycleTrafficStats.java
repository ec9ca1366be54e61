/*
 * Read-only traffic figures for a billing cycle, where each date-taking method answers for the
 * cycle that contains its date.
 */
package unnamed;

import java.util.Date;

/**
 * Traffic figures for the cycle that contains a date. Amounts are in bytes.
 */
public interface CycleTrafficStats {
    long getMonthTotal();

    long getRecordedTraffic(Date date);

    long getUsedTraffic(Date date);

    long getRemainingTraffic(Date date);

    int getDayCount(Date date);

    long getDailyAverage(Date date);
}
