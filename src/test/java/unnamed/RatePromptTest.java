/*
 * Drives the rate prompts both through MainActivity and through BoostStateManager directly. A
 * boost result or a successful scan sets a static trigger, and the next home creation shows
 * RateGuideDialog. Yes there leads to RateToGpDialog and then the store, and no leads to
 * RateFeedbackDialog and then the feedback screen. Every show and tap is checked against
 * e.getEvents(). The limits test calls checkRatePrompt with a chosen time through a presenter that
 * only counts guide prompts. Preferences and trigger flags persist between calls, so each step
 * sets the ones it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.menu.MenuFeedbackActivity;
import com.jb.networkmaster.homepage.MainActivity;
import com.sytadex.go.gostaticsdk.e;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The rate prompts on the home screen (issue 4, job 1): what a boost result or a good Wi-Fi scan
 * leads to on the next home resume, where each answer goes, and the limits of the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);
    private MainActivity home;

    @Before
    public void installedTwoDaysAgo() {
        prefs.putBoolean("key_agree_privacy", true);
        // Installing two days back gets past the rule that blocks prompts within a day of install,
        // which the limits test checks.
        prefs.putLong("key_first_install_time", System.currentTimeMillis() - 2 * DAY);
        // Clears events left by earlier tests, so reported() sees only this test's events.
        e.clearEvents();
    }

    private Dialog resumeHome() {
        // setup() runs create, start and resume, so the resume that consumes the trigger has
        // already run, and the latest dialog is the one it showed.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as showing the next dialog,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean reported(String operation, String param) {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("operation", operation);
        expected.put("param", param);
        // List.contains compares whole maps, so an event with any field beyond operation and param
        // would not match.
        return e.getEvents().contains(expected);
    }

    @Test
    public void afterABoostYesAndYesRateTheAppInTheStore() {
        BoostStateManager.setResultShown(true);
        Dialog guide = resumeHome();
        assertTrue(guide instanceof RateGuideDialog);
        assertTrue(guide.isShowing());
        assertTrue(reported("score_win1_show", "1"));

        tap(guide, R.id.googleplay_cheers_rate_yes_btn);
        Dialog love = ShadowDialog.getLatestDialog();
        assertFalse(guide.isShowing());
        assertTrue(love instanceof RateToGpDialog);
        assertTrue(love.isShowing());
        assertTrue(reported("score_button_cli", "2"));
        assertTrue(reported("score_win3_show", "1"));

        tap(love, R.id.googleplay_love_rate_yes_btn);
        assertFalse(love.isShowing());
        // Only the store path sets key_rate_success, and the limits test shows that once it is
        // true, no prompt appears again.
        assertTrue(prefs.getBoolean("key_rate_success", false));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jb.networkmaster", store.getDataString());
        // The market URI is opened with ACTION_VIEW and restricted to the store app's package.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(reported("score_button_cli", "6"));
    }

    @Test
    public void afterAGoodScanNoThenYesOpenFeedback() {
        BoostStateManager.setScanSucceeded(true);
        Dialog guide = resumeHome();

        tap(guide, R.id.googleplay_cheers_rate_no_btn);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof RateFeedbackDialog);
        assertTrue(reported("score_button_cli", "1"));
        assertTrue(reported("score_win2_show", "1"));

        tap(feedback, R.id.googleplay_feedback_rate_yes_btn);
        assertFalse(feedback.isShowing());
        assertEquals(MenuFeedbackActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The feedback path leaves key_rate_success false, so later prompts stay possible.
        assertFalse(prefs.getBoolean("key_rate_success", false));
        assertTrue(reported("score_button_cli", "4"));
    }

    @Test
    public void backDismissesADialog() {
        BoostStateManager.setResultShown(true);
        Dialog guide = resumeHome();
        guide.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());
        // Back only closes the dialog: neither the store nor the feedback screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Number of guide prompts the fake presenter saw during the latest check() call.
     */
    private int prompts;

    private int check(long now) {
        prompts = 0;
        // Only showRateGuideDialog counts; the other callbacks do nothing, so check() measures
        // only whether checkRatePrompt decided to prompt.
        CleanContract.CleanPresenter view = new CleanContract.CleanPresenter() {
            public void showRateGuideDialog(ScoreDialog.ScoreDialogListener listener) {
                prompts++;
            }
            public void showRateFeedbackDialog(ScoreDialog.ScoreDialogListener listener) {
            }
            public void showRateToGpDialog(ScoreDialog.ScoreDialogListener listener) {
            }
            public void dismissRateGuideDialog() {
            }
            public void dismissRateFeedbackDialog() {
            }
            public void dismissRateToGpDialog() {
            }
            public void openMenuFeedback() {
            }
            public boolean openStorePage() {
                return false;
            }
        };
        // A new manager and RatePrefs are built on each call, so anything carried from one call to
        // the next lives in static state or in the stored preferences.
        new BoostStateManager(view, new RatePrefs()).checkRatePrompt(now);
        return prompts;
    }

    @Test
    public void thePromptNeedsATriggerAndStaysWithinItsLimits() {
        long now = System.currentTimeMillis();
        assertEquals(0, check(now));

        BoostStateManager.setResultShown(true);
        assertEquals(1, check(now));
        // The prompt records itself: appeartimes goes from 0 to 1 and ispop is set.
        assertEquals(1, prefs.getInt("key_rate_appeartimes", 0));
        assertTrue(prefs.getBoolean("key_rate_ispop", false));
        // The trigger is used up.
        assertEquals(0, check(now));

        // Within a day of the last prompt.
        BoostStateManager.setScanSucceeded(true);
        // now + 43,200,000 ms is half a day after the prompt recorded at now, so it is blocked;
        // now + 86,401,000 ms is past a full day, so it is allowed.
        assertEquals(0, check(now + DAY / 2));
        BoostStateManager.setScanSucceeded(true);
        assertEquals(1, check(now + DAY + 1000));

        // Within a day of the install.
        prefs.putLong("key_first_install_time", now);
        // ispop is cleared so that the last prompt's time no longer decides, leaving the install
        // time, half a day back, as the only block.
        prefs.putBoolean("key_rate_ispop", false);
        BoostStateManager.setResultShown(true);
        assertEquals(0, check(now + DAY / 2));

        // At most three prompts, never once rated, never while the app is inactive.
        prefs.putLong("key_first_install_time", now - 2 * DAY);
        // Three earlier prompts reach the limit, so a fresh trigger still gives 0.
        prefs.putInt("key_rate_appeartimes", 3);
        BoostStateManager.setResultShown(true);
        assertEquals(0, check(now));
        prefs.putInt("key_rate_appeartimes", 0);
        prefs.putBoolean("key_rate_success", true);
        BoostStateManager.setResultShown(true);
        assertEquals(0, check(now));
        prefs.putBoolean("key_rate_success", false);
        BoostStateManager.setActive(false);
        BoostStateManager.setResultShown(true);
        assertEquals(0, check(now));
        BoostStateManager.setActive(true);
        // No new trigger is set before this check, yet a prompt appears, so the blocked check
        // while inactive left the trigger pending.
        assertEquals(1, check(now));
    }
}
