/*
 * Builds home with no active network, taps the network-advance view and the home button, then
 * looks for three exact maps in e.getEvents(). contains compares whole maps, so an event carrying
 * any extra field, or a field with a null value, would fail to match. That is how the test pins
 * events to their non-null fields, whatever names the screen gave them.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;
import com.sytadex.go.gostaticsdk.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics (issue 4, job 3): the events a screen reports reach the statistics SDK with
 * their non-null fields, whatever the field names the screen used.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a map from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException when reading the last key's value.
     */
    private static Map<String, String> event(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void homeEventsReachTheStatisticsSdk() {
        PreferenceStore.getInstance(app).putBoolean("key_agree_privacy", true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        e.clearEvents();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_network_advance).performClick();
        home.findViewById(R.id.ib_home).performClick();
        // Idling runs work the taps posted, such as showing the side panel, before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // home_enter from the launcher (1) with the no-connection state (5).
        assertTrue(e.getEvents().contains(event("eventName", "home_enter", "value", "1", "extra", "5")));
        // home_boost_cli carries no value or extra, so its map holds only eventName.
        assertTrue(e.getEvents().contains(event("eventName", "home_boost_cli")));
        assertTrue(e.getEvents().contains(event("eventName", "home_side_show", "value", "1")));
    }
}
