package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helper rules the home jobs rest on (issue 3): repeated taps, and the speed and size texts
 * that the callers split on a space. DateFormatter's cycle rules are in FlowPlanTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void clickThrottleDropsARepeatedTapOnTheSameViewWithin300ms() throws InterruptedException {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        ClickThrottle throttle = new ClickThrottle();
        assertFalse(throttle.isFastClick(first));
        Thread.sleep(50);
        assertTrue(throttle.isFastClick(first));
        assertFalse(throttle.isFastClick(second));
        Thread.sleep(320);
        assertFalse(throttle.isFastClick(second));
    }

    @Test
    public void speedTextsPutOneSpaceBetweenNumberAndUnit() {
        assertEquals("512 B", SpeedFormatter.format(512L));
        assertEquals("1.5 KB", SpeedFormatter.format(1536L));
        assertEquals("2.29 MB", SpeedFormatter.format(2400000L));
        assertEquals("1.5 MB", SpeedFormatter.formatSpeed(1572864L));
        assertEquals("0 B", SpeedFormatter.formatSpeed(0L));
        assertArrayEquals(new String[]{"1,023.5", "KB"}, SpeedFormatter.format(1023.5 * 1024));
        assertEquals("1.2MB", SpeedFormatter.formatSize(1258291L));
    }
}
