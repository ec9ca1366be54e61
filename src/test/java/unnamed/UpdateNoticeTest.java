/*
 * Checks the update notice MainActivity shows when the stored update version code is above the
 * running one, and the static decisions of UpdateChecker. Each test starts with version 3 and a
 * detail text stored. prompt() builds home, moves the looper one second ahead and takes the
 * ConfirmDialog that was shown. Choosing later or close stores a later choice with its time. A day
 * after that, the cancel button becomes a lasting cancel. With update_way 1 there is no cancel at
 * all, and dismissing the dialog finishes home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.homepage.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The update prompt on the home screen (issue 4, job 2) and UpdateChecker's decision. The running
 * version code is 2 (manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);
    private MainActivity home;

    @Before
    public void newerVersionKnown() {
        prefs.putBoolean("key_agree_privacy", true);
        // 3 is one above the running code 2; the checker test later stores 2 to show that an equal
        // code gives no notice.
        prefs.putInt("update_version_code", 3);
        prefs.putString("update_version_detail", "Faster Wi-Fi checks");
    }

    /** Home resumes; the prompt shows a second later, which setup's looper runs through. */
    private ConfirmDialog prompt() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The cast throws ClassCastException if the latest dialog is of another type.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String text(ConfirmDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionIsOfferedASecondAfterHomeShows() {
        ConfirmDialog dialog = prompt();
        assertEquals(app.getString(R.string.update_notice), text(dialog, R.id.tv_confirm_dialog_title));
        assertEquals("Faster Wi-Fi checks", text(dialog, R.id.tv_confirm_dialog_message));
        assertEquals(app.getString(R.string.update_later), text(dialog, R.id.tv_confirm_dialog_cancel));
        // Showing the notice stamps update_check_time.
        assertTrue(prefs.getLong("update_check_time", 0L) > 0);

        dialog.findViewById(R.id.tv_confirm_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("update_version_later", false));
        assertTrue(prefs.getLong("update_version_later_time", 0L) > 0);
        // The later time was just stamped, so less than a day has passed and no notice is due.
        assertFalse(UpdateChecker.isNoticeNeeded());
    }

    @Test
    public void afterLaterTheButtonCancelsForGoodAndCloseCountsAsLater() {
        ConfirmDialog dialog = prompt();
        dialog.findViewById(R.id.tv_confirm_dialog_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("update_version_later", false));

        // Moving the later time two days back makes the notice due again, and the second home
        // built by prompt() labels cancel with update_cancel instead of update_later.
        prefs.putLong("update_version_later_time", System.currentTimeMillis() - 2 * DAY);
        dialog = prompt();
        assertEquals(app.getString(R.string.update_cancel), text(dialog, R.id.tv_confirm_dialog_cancel));
        dialog.findViewById(R.id.tv_confirm_dialog_cancel).performClick();
        // This stored cancel stops the notice for good unless the way is forced, as the checker
        // test shows.
        assertTrue(prefs.getBoolean("update_version_cancel", false));
    }

    @Test
    public void updateOpensTheStoreUrl() {
        prefs.putString("update_gp_url", "market://details?id=com.jb.networkmaster&v=3");
        ConfirmDialog dialog = prompt();
        dialog.findViewById(R.id.tv_confirm_dialog_confirm).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jb.networkmaster&v=3", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void theForcedWayHasNoCancelAndCloseLeavesTheApp() {
        prefs.putInt("update_way", 1);
        ConfirmDialog dialog = prompt();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_confirm_dialog_cancel).getVisibility());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // In the forced way, back finishes home and, unlike close in the normal way, stores no
        // later choice.
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("update_version_later", false));
    }

    @Test
    public void checkerDecidesFromTheStoredUpdate() {
        new UpdateChecker().checkUpdate();
        // checkUpdate stamps the check time, so no further check is needed right after it.
        assertFalse(UpdateChecker.isCheckNeeded());
        assertTrue(UpdateChecker.isNoticeNeeded());

        prefs.putInt("update_version_code", 2);
        assertFalse(UpdateChecker.isNoticeNeeded());

        prefs.putInt("update_version_code", 3);
        prefs.putBoolean("update_version_later", true);
        prefs.putLong("update_version_later_time", System.currentTimeMillis() - DAY + 60000);
        // One minute short of a day since later: still suppressed. One millisecond past a day: due
        // again.
        assertFalse(UpdateChecker.isNoticeNeeded());
        prefs.putLong("update_version_later_time", System.currentTimeMillis() - DAY - 1);
        assertTrue(UpdateChecker.isNoticeNeeded());

        prefs.putBoolean("update_version_cancel", true);
        assertFalse(UpdateChecker.isNoticeNeeded());
        prefs.putInt("update_way", 1);
        // update_way 1 brings the notice back even after a stored cancel.
        assertTrue(UpdateChecker.isNoticeNeeded());
    }
}
