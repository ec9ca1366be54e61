/*
 * Divides a byte count by 1024 until it drops below 1024 or reaches TB, then formats the number
 * with a US-locale DecimalFormat. The public methods differ only in the pattern they use and in
 * how number and unit are joined.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Byte-size and speed formatting, 1024-based (B, KB, MB, GB, TB).
 */
public class SpeedFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final double KB = 1024D;
    private static final double MB = KB * 1024D;
    private static final double GB = MB * 1024D;

    /**
     * @return number and unit split by one space, e.g. "1.5 MB"
     */
    public static String format(long bytes) {
        // Example: 1572864 is divided twice by 1024 to 1.5, unit MB, giving "1.5 MB"; 500 stays in
        // B and prints "500 B" with no decimals.
        String[] split = split(bytes, "0.##");
        return split[0] + " " + split[1];
    }

    /**
     * @return {number, unit}; the number may hold grouping commas, e.g. {"1,023.5", "KB"}
     */
    public static String[] format(double bytes) {
        return split(bytes, "#,##0.##");
    }

    /**
     * Same as format(double); negative values keep their sign.
     */
    public static String[] formatSplit(double bytes) {
        return split(bytes, "#,##0.##");
    }

    /**
     * Monthly limit for the set-up input: {"0", "MB"} for 0, else a whole number in GB when the
     * value is an exact number of GB, otherwise a whole number in MB.
     */
    public static String[] formatSplitTotal(double bytes) {
        // Examples: 2147483648 is exactly 2 GB and gives {"2", "GB"}. 1.5 GB is not a whole number
        // of GB, so it gives {"1536", "MB"}. 0 fails the first test and gives {"0", "MB"}.
        if (bytes >= GB && bytes % GB == 0) {
            return new String[] {String.valueOf((long) (bytes / GB)), "GB"};
        }
        return new String[] {String.valueOf(Math.round(bytes / MB)), "MB"};
    }

    /**
     * @param bytesPerSec speed
     * @return number and unit split by one space, e.g. "12.3 KB"; callers add "/s"
     */
    public static String formatSpeed(long bytesPerSec) {
        // Example: 12595 B/s is about 12.3 KB and prints as "12.3 KB".
        String[] split = split(bytesPerSec, "0.#");
        return split[0] + " " + split[1];
    }

    /**
     * @return number and unit with no space, e.g. "1.2MB"
     */
    public static String formatSize(long bytes) {
        String[] split = split(bytes, "0.#");
        return split[0] + split[1];
    }

    private static String[] split(double bytes, String pattern) {
        double value = bytes;
        int unit = 0;
        // Math.abs lets negative values scale as well. Past TB the value stays in TB, so 2048 TB
        // prints as 2048.
        while (Math.abs(value) >= KB && unit < UNITS.length - 1) {
            value /= KB;
            unit++;
        }
        // In B there are no fractions, so the decimal part is removed: "0.##" and "0.#" become
        // "0", and "#,##0.##" becomes "#,##0". Locale.US fixes the decimal point and the grouping
        // comma whatever the device language.
        DecimalFormat format = new DecimalFormat(unit == 0 ? pattern.replace(".##", "").replace(".#", "") : pattern,
                DecimalFormatSymbols.getInstance(Locale.US));
        return new String[] {format.format(value), UNITS[unit]};
    }
}
