/*
 * Always returns the constant "200" as the channel, whatever context is passed.
 */
package unnamed;

import android.content.Context;

/**
 * Distribution channel of this build.
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "200";

    public static String getChannel(Context context) {
        return DEFAULT_CHANNEL;
    }
}
