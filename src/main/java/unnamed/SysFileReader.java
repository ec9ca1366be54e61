/*
 * Parses one long from a file read in full; trimming removes surrounding whitespace such as the
 * trailing newline.
 */
package unnamed;

import java.io.File;

/**
 * Reads one number from a kernel file such as /sys/class/net/lo/statistics/rx_bytes.
 */
public class SysFileReader {

    /**
     * @return the number in the file, or 0 when the file is missing, empty or not a number
     */
    public static long readLong(String path) {
        try {
            // Any exception gives 0, so callers cannot tell a real reading of 0 from a failed
            // read.
            return Long.parseLong(FileUtils.readFile(new File(path)).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
