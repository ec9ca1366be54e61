/*
 * Formats dates and durations, and works out billing-cycle boundaries from a start day of the
 * month. Record times and day keys use fixed Locale.US patterns, while on-screen labels follow the
 * device locale. cycleStart finds the midnight that opens the cycle containing a date, and
 * daysBetween counts the days from that date to the next cycle start. Both clamp the start day to
 * the length of each month.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration formatting, and the billing-cycle day arithmetic of the traffic pages.
 * A cycle starts on its start day of the month (1..31; a shorter month uses its last day).
 */
public class DateFormatter {

    /** Record time, to the minute. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /** Elapsed time with milliseconds; format a duration in ms. */
    public static final SimpleDateFormat DURATION_FORMAT = utc("mm:ss.SSS");
    /** Elapsed time; format a duration in ms. */
    public static final SimpleDateFormat TIME_FORMAT = utc("mm:ss");

    private static final String DAY_KEY = "yyyy-MM-dd";
    private static final String DAY_LABEL = "MM/dd";
    private static final String NOW_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Durations are formatted in UTC so that a millisecond count is not shifted by the device's
     * zone. For example, 65000 ms gives "01:05" with TIME_FORMAT. The patterns have no hour field,
     * so 3600000 ms shows as "00:00".
     */
    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(long millis, SimpleDateFormat format) {
        // The shared formats are SimpleDateFormat objects, which are not thread-safe, so each call
        // locks the one it uses.
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    /** Day key of the traffic records, e.g. "2024-03-05". */
    public static String format(Date date) {
        // A fresh formatter on each call avoids sharing one between threads. Locale.US keeps the
        // stored day keys free of locale digits.
        return new SimpleDateFormat(DAY_KEY, Locale.US).format(date);
    }

    /** Day label, e.g. "03/05". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DAY_LABEL, Locale.getDefault()).format(date);
    }

    /** Day label of the single-day detail page. */
    public static String formatMonth(Date date) {
        return formatDate(date);
    }

    /** Label of the first day of the cycle holding date. */
    public static String formatCycleStart(int startDay, Date date) {
        return formatDate(cycleStart(startDay, date));
    }

    /** Label of the last day shown for the cycle, i.e. date. */
    public static String formatCycleEnd(Date date) {
        return formatDate(date);
    }

    public static String formatNow() {
        return new SimpleDateFormat(NOW_PATTERN, Locale.getDefault()).format(new Date());
    }

    /** date minus days, same time of day. */
    public static Date offsetDays(Date date, int days) {
        // The day count is subtracted, so a positive value moves back in time; for example, 7
        // gives the date a week earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /**
     * Days left in the cycle holding date, today included (at least 1). With start day 1, the
     * 30th of a 31-day month leaves 2.
     */
    public static int daysBetween(int startDay, Date date) {
        Calendar start = Calendar.getInstance();
        start.setTime(cycleStart(startDay, date));
        Calendar next = Calendar.getInstance();
        // clear() zeroes the time fields, so next lands on midnight, the same as today below.
        next.clear();
        // Jumping from day 1 keeps add(MONTH) from clamping, as it would when going from the 31st
        // into a shorter month.
        next.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
        next.add(Calendar.MONTH, 1);
        // For example, with start day 31 and the date 10 Feb of a non-leap year, cycleStart gives
        // 31 Jan, next becomes 28 Feb, and the result is 18 days.
        next.set(Calendar.DAY_OF_MONTH, Math.min(startDay, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Calendar today = startOfDay(date);
        // Rounding absorbs the 23- or 25-hour days of a daylight-saving change.
        long days = Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000D);
        return (int) Math.max(1, days);
    }

    /** Midnight of the first day of the cycle holding date. */
    public static Date cycleStart(int startDay, Date date) {
        Calendar today = startOfDay(date);
        Calendar start = (Calendar) today.clone();
        // Clamping to the month's length lets start day 31 mean the 30th or the 28th/29th in
        // shorter months.
        start.set(Calendar.DAY_OF_MONTH, Math.min(startDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // A start day still ahead in this month means the cycle began last month. For example,
        // start day 15 on 10 Apr gives 15 Mar.
        if (start.after(today)) {
            // The date moves to day 1 before the month is subtracted, so the month step starts
            // from a day that exists in every month.
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -1);
            start.set(Calendar.DAY_OF_MONTH, Math.min(startDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return start.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
