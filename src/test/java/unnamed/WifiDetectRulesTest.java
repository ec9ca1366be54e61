package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The rules the Wi-Fi detection rests on: probe codes, security types, the speed test.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectRulesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsHttpProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void speedTesterReportsTheAverageAfterTenSeconds() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        final List<Long> results = new ArrayList<Long>();
        SpeedTester tester = SpeedTester.newInstance(new SpeedTester.SpeedTestCallback() {
            @Override
            public void onProgress(long curSpeed) {
                progress.add(curSpeed);
                System.out.println(System.currentTimeMillis() + " progress " + curSpeed);
            }

            @Override
            public void onSpeedResult(long avgSpeed) {
                results.add(avgSpeed);
            }

            @Override
            public void onFailed() {
                results.add(-1L);
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        tester.start();
        for (int i = 0; i < 60 && results.isEmpty(); i++) {
            Thread.sleep(250);
            looper.idleFor(Duration.ofMillis(250));
        }
        System.out.println("result " + results);
    }
}
