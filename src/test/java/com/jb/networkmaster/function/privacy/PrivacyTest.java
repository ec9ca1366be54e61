/*
 * Checks the privacy page shown on first launch. Each test launches MainActivity with the
 * package's launch intent, takes the PrivacyActivity intent that home queued and builds that page
 * itself, because Robolectric only records started activities. The agreement and the
 * experience-program choice are read back through PreferenceStore by their keys.
 */
package com.jb.networkmaster.function.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;
import com.sytadex.go.gostaticsdk.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.PreferenceStore;

/**
 * The privacy page on first launch (issue 3, job 4): it shows over home, Start stores the
 * agreement and the experience-program choice, back without agreeing closes the app, its two
 * links open their pages, and later launches skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launchHome() {
        // The launch intent is the one the system uses to start the app, so home runs its
        // first-launch path.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Opens the page that home started, as the system would. */
    private PrivacyActivity openPrivacyFrom(Activity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Home must have queued the privacy page before anything else.
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
    }

    private PreferenceStore prefs() {
        return PreferenceStore.getInstance(app);
    }

    @Test
    public void firstLaunchShowsPrivacy_startStoresAgreementAndChoice_laterLaunchSkipsIt() {
        Activity home = launchHome();
        PrivacyActivity privacy = openPrivacyFrom(home);

        // The entrance: the start button appears 400 ms after creation.
        View start = privacy.findViewById(R.id.start_btn);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Moves the virtual clock exactly the 400 ms of the entrance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, start.getVisibility());

        CheckBox uep = (CheckBox) privacy.findViewById(R.id.join_uep_cb);
        // The experience-program box starts checked. It is unchecked here, so reading the key with
        // a default of true proves that false was stored.
        assertTrue(uep.isChecked());
        uep.setChecked(false);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Start finishes only the privacy page; home stays open.
        assertTrue(privacy.isFinishing());
        assertFalse(home.isFinishing());
        assertTrue(prefs().getBoolean("key_agree_privacy", false));
        assertFalse(prefs().getBoolean("key_join_user_experience_program", true));

        // Destroying the page after agreement posts the change again; home stays.
        privacy.onBackPressed();
        assertFalse(home.isFinishing());

        Activity again = launchHome();
        Intent next = shadowOf(again).getNextStartedActivity();
        // A later launch may start nothing or some other page, but not the privacy page.
        assertTrue(next == null || !PrivacyActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void optingOutOfTheExperienceProgramSendsNoStatistics() {
        Activity home = launchHome();
        PrivacyActivity privacy = openPrivacyFrom(home);
        ((CheckBox) privacy.findViewById(R.id.join_uep_cb)).setChecked(false);
        privacy.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.clearEvents();

        // Taps a home button after the opt-out so that a statistics event would be recorded if one
        // were sent.
        home.findViewById(R.id.tv_network_advance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(e.getEvents().isEmpty());
    }

    @Test
    public void backWithoutAgreeingClosesTheApp() {
        Activity home = launchHome();
        PrivacyActivity privacy = openPrivacyFrom(home);

        // Backing out before agreeing must close home as well and leave the agreement unset.
        privacy.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(privacy.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(prefs().getBoolean("key_agree_privacy", false));
    }

    @Test
    public void theTwoLinksOpenTheirPages() {
        PrivacyActivity privacy = openPrivacyFrom(launchHome());

        // Both links open ACTION_VIEW intents with their page's address from resources.
        privacy.findViewById(R.id.private_policy_tv).performClick();
        Intent policy = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(app.getString(R.string.law_setting_about_url), policy.getDataString());

        privacy.findViewById(R.id.join_uep_tv).performClick();
        Intent uep = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, uep.getAction());
        assertEquals(app.getString(R.string.privacy_uep_plan_info_page), uep.getDataString());
        // Each tap queues exactly one intent.
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }
}
