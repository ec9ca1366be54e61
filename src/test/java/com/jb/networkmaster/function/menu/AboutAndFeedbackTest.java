/*
 * Drives AboutActivity and MenuFeedbackActivity under Robolectric. On the About page it checks the
 * shown text, that quick repeat taps on the privacy link are ignored, and the back button. On the
 * feedback page it checks the category popup and the three outcomes of sending. Each test builds
 * its activity fresh with setup() and pops started intents from that activity's shadow queue.
 * Toasts are read from ShadowToast's latest record right after the click that should raise them.
 * The network test changes the shadow ConnectivityManager before building each activity.
 */
package com.jb.networkmaster.function.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jb.networkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The About page and the menu feedback page (issue 10, jobs 2 and 3), with the feedback
 * presenter's branches: mail intent, no network, no mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndFeedbackTest {

    /**
     * JUnit builds a new instance for every test, so this field holds the application of the test
     * that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsNameAndVersion_andPrivacyLinkCountsRepeatedTapsOnce() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        View link = about.findViewById(R.id.tv_privacy);
        link.performClick();
        // The second tap comes 20 ms after the first and must be ignored. A tap after a further
        // 320 ms must open the page again, so the window that blocks repeat taps lies between
        // these two gaps.
        Thread.sleep(20);
        link.performClick();
        // getNextStartedActivity removes the oldest queued intent, so the null check that follows
        // proves the ignored tap queued nothing.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(app.getString(R.string.law_setting_about_url), opened.getDataString());
        assertNull(shadowOf(about).getNextStartedActivity());

        Thread.sleep(320);
        link.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        // The back button in the title finishes the page itself rather than leaving it to the
        // system.
        about.findViewById(R.id.ib_back).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be clicked.
     */
    private MenuFeedbackActivity openFeedback() {
        return Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
    }

    /**
     * Reads the row that shows the chosen category, which is also what the mail subject later
     * carries.
     */
    private static String category(MenuFeedbackActivity activity) {
        return ((TextView) activity.findViewById(R.id.setting_feedback_menu_select)).getText().toString();
    }

    @Test
    public void categoryRowOpensThePopupAndTheChoiceShowsInTheRow() {
        MenuFeedbackActivity activity = openFeedback();
        // Opening the popup leaves the row on the common category, the default before any choice.
        activity.findViewById(R.id.setting_feedback_menu).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.activity_setting_feedback_common), category(activity));

        View content = popup.getContentView();
        assertEquals(app.getString(R.string.activity_setting_feedback_suggestion),
                ((TextView) content.findViewById(R.id.setting_feedback_suggestion)).getText().toString());
        assertEquals(app.getString(R.string.activity_setting_feedback_forceinstall),
                ((TextView) content.findViewById(R.id.setting_feedback_forceinstall)).getText().toString());
        // Picking an item dismisses the popup and copies that item's label into the row.
        content.findViewById(R.id.setting_feedback_problem).performClick();
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.activity_setting_feedback_problem), category(activity));
    }

    @Test
    public void sendWithTextStartsTheMailIntentAndCloses_emptyTextShowsToastAndStays() {
        MenuFeedbackActivity activity = openFeedback();
        EditText input = (EditText) activity.findViewById(R.id.container_setting_feedback);
        View send = activity.findViewById(R.id.common_title_main_extra_btn);

        // Text made only of spaces counts as empty: the reminder toast shows, the page stays open
        // and no intent is queued.
        input.setText("   ");
        send.performClick();
        assertEquals(app.getString(R.string.no_contain_setting_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The surrounding spaces are trimmed before the text goes into the body. The body starts
        // with the feedback_content prefix, then the trimmed text and a newline, and later
        // contains the version string.
        input.setText("  The speed test stops at 99%  ");
        send.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
        // The subject is the row's current category, still the common one because nothing was
        // picked in this test.
        assertEquals(app.getString(R.string.activity_setting_feedback_common), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(app.getString(R.string.feedback_content) + "The speed test stops at 99%\n"));
        assertTrue(body, body.contains("1.0.1"));
        // Starting the mail intent finishes the page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkAsksToCheckIt_withoutMailAppSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send shows the check-network toast and queues no intent.
        shadowOf(cm).setActiveNetworkInfo(null);
        MenuFeedbackActivity activity = openFeedback();
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("hello");
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();
        assertEquals(app.getString(R.string.checknet_setting_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A connected WiFi network lets the send get past the network check.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // With activity checking on, the shadow throws ActivityNotFoundException when no installed
        // activity handles a started intent. No mail app is installed, so the page must report
        // that no email app exists.
        shadowOf(app).checkActivities(true);
        activity = openFeedback();
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("hello");
        activity.findViewById(R.id.common_title_main_extra_btn).performClick();
        // Runs any work queued on the main looper, so a toast posted after the failed start is
        // shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.activity_setting_feedback_no_email), ShadowToast.getTextOfLatestToast());
    }
}
