/*
 * Identity size conversion used by the flow set-up animations.
 */
package unnamed;

/**
 * Size conversions for the flow set-up animations.
 */
public class DisplayUtils {

    /**
     * The callers already scale dp by the density, so the pixel size is returned as it is.
     */
    public static int convert(int px) {
        // The input is returned unchanged, so a value of 10 stays 10.
        return px;
    }
}
