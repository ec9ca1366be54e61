/*
 * Robolectric tests for the data-plan form and the date helpers that the plan uses. Each form test
 * either opens the form from the home screen or builds it directly, types into its fields, picks a
 * unit and a renewal day, then saves. The stored values are then read back from both
 * PreferenceStore and Settings.System. The last test checks the DateFormatter cycle helpers and
 * TrafficDao.getItemsForCycle on fixed dates. Rows come from FlowTestSupport.addRow, and plans
 * that a test starts from come from FlowTestSupport.setPlan.
 */
package com.jb.networkmaster.function.flowmanagement;

import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.GB;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.MB;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.addRow;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.app;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.setPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowSetUpFinishActivity;
import com.jb.networkmaster.function.flowmanagement.view.SetUpEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.DateFormatter;
import unnamed.FlowGridAdapter;
import unnamed.PreferenceStore;
import unnamed.TrafficDao;
import unnamed.TrafficItem;

/** The plan form, what it stores, and the cycle dates the plan rests on. */
@RunWith(RobolectricTestRunner.class)
public class FlowPlanTest {

    @Before
    public void setUp() {
        // Clears only the static per-uid byte counters that FlowTestSupport.UidCounters keeps.
        FlowTestSupport.reset();
    }

    /**
     * Returns -1 when the key was never written, so a missing save fails against any expected
     * amount.
     */
    private static long settingsLong(String key) {
        return Settings.System.getLong(app().getContentResolver(), key, -1);
    }

    /**
     * Writes through the EditText inside SetUpEditText, so the form reacts as it would to typing;
     * the save button's enabled state depends on this.
     */
    private static void type(FlowSetUpActivity form, int field, String text) {
        ((SetUpEditText) form.findViewById(field)).getEditText().setText(text);
    }

    @Test
    public void planEnteredFromIndexIsSavedAndConfirmed() {
        // Puts 100MB of mobile traffic (60 received, 40 sent) on today's row; this is the recorded
        // amount that the consumed entry is offset against.
        addRow(new Date(), "com.example.video", "Video", 60 * MB, 40 * MB, 0, 0);
        FlowIndexActivity index = Robolectric.buildActivity(FlowIndexActivity.class).setup().get();
        // With no plan stored, the home screen shows this button, and clicking it starts the form.
        index.findViewById(R.id.flow_index_btn_set_up).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(FlowSetUpActivity.class.getName(), open.getComponent().getClassName());

        FlowSetUpActivity form = Robolectric.buildActivity(FlowSetUpActivity.class, open).setup().get();
        Button save = form.findViewById(R.id.flow_set_up_btn_save);
        // An empty total keeps save disabled; a total plus a unit enables it.
        assertFalse(save.isEnabled());
        type(form, R.id.flow_set_up_et_total_traffic, "2");
        form.findViewById(R.id.flow_set_up_rbtn_gb).performClick();
        assertTrue(save.isEnabled());

        // Clicking this text opens the consumed-amount field before anything is typed into it.
        form.findViewById(R.id.flow_set_up_consumed_traffic_tv).performClick();
        // The stored offset is 300MB entered minus the 100MB already recorded, which gives the
        // 200MB asserted below, even though GB was chosen for the total.
        type(form, R.id.flow_set_up_et_consumed_traffic, "300");
        form.findViewById(R.id.flow_set_up_renew_date).performClick();
        GridView grid = form.findViewById(R.id.flow_set_up_gv_date);
        // Grid positions are zero-based, so position 14 is renewal day 15; the label and the
        // stored start day below both show 15.
        grid.performItemClick(grid.getAdapter().getView(14, null, grid), 14, 14);
        assertTrue(((FlowGridAdapter) grid.getAdapter()).isSelected(14));
        assertTrue(((TextView) form.findViewById(R.id.flow_set_up_renew_date)).getText().toString().contains("15"));

        save.performClick();
        PreferenceStore prefs = PreferenceStore.getInstance(app());
        assertTrue(prefs.getBoolean("flow_set_up", false));
        // The form writes each value to both stores; the reports and the monitor service read
        // Settings.System.
        assertEquals(2 * GB, prefs.getLongNoCache("month_total_traffic", 0));
        assertEquals(2 * GB, settingsLong("month_total_traffic"));
        assertEquals(15, prefs.getIntNoCache("record_start_day", 0));
        assertEquals(15, settingsLong("record_start_day"));
        // already used minus what was recorded this cycle
        assertEquals(200 * MB, settingsLong("unrecord_used_traffic"));

        // Saving starts the finish screen and finishes the form, so pressing back does not return
        // to it.
        Intent finish = shadowOf(form).getNextStartedActivity();
        assertEquals(FlowSetUpFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(form.isFinishing());
        FlowSetUpFinishActivity done = Robolectric.buildActivity(FlowSetUpFinishActivity.class, finish).setup().get();
        // The finish screen shows the total with its unit and a trailing space.
        assertEquals("2GB ", ((TextView) done.findViewById(R.id.flow_set_up_finish_total_traffic)).getText().toString());
    }

    @Test
    public void formPrefillsThePlanValidatesTheTotalAndParsesUnits() {
        // The stored plan is 2GB renewing on day 5 with no offset, so the form must open
        // pre-filled instead of empty.
        setPlan(2 * GB, 5, 0);
        addRow(new Date(), "com.example.video", "Video", 100 * MB, 0, 0, 0);
        FlowSetUpActivity form = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        SetUpEditText total = form.findViewById(R.id.flow_set_up_et_total_traffic);
        Button save = form.findViewById(R.id.flow_set_up_btn_save);
        // 2GB comes back as the number "2" with the GB unit and the GB radio button checked.
        assertEquals("2", total.getEditTextContent());
        assertEquals("GB", total.getTrafficUnit());
        assertTrue(((RadioButton) form.findViewById(R.id.flow_set_up_rbtn_gb)).isChecked());
        assertTrue(((TextView) form.findViewById(R.id.flow_set_up_renew_date)).getText().toString().contains("5"));
        // With an offset of 0, the consumed label shows only the 100MB recorded this cycle.
        assertTrue(((TextView) form.findViewById(R.id.flow_set_up_consumed_traffic_tv)).getText().toString().contains("100MB"));
        assertTrue(save.isEnabled());

        // A total of zero or an empty field disables save; any positive number enables it again.
        type(form, R.id.flow_set_up_et_total_traffic, "0");
        assertFalse(save.isEnabled());
        type(form, R.id.flow_set_up_et_total_traffic, "");
        assertFalse(save.isEnabled());
        type(form, R.id.flow_set_up_et_total_traffic, "512");
        assertTrue(save.isEnabled());
        form.findViewById(R.id.flow_set_up_rbtn_mb).performClick();
        form.findViewById(R.id.flow_set_up_consumed_traffic_tv).performClick();
        // 50MB is entered against 100MB recorded, so the stored offset is 50 - 100 = -50MB.
        type(form, R.id.flow_set_up_et_consumed_traffic, "50");
        save.performClick();
        assertEquals(512 * MB, settingsLong("month_total_traffic"));
        // less entered than recorded: the offset goes negative
        assertEquals(-50 * MB, settingsLong("unrecord_used_traffic"));
    }

    @Test
    public void amountsWithThousandsSeparatorsEnableSaveAndAreSaved() {
        FlowSetUpActivity form = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        // The separator is stripped before parsing, so "1,536" with MB becomes 1536MB.
        type(form, R.id.flow_set_up_et_total_traffic, "1,536");
        form.findViewById(R.id.flow_set_up_rbtn_mb).performClick();
        Button save = form.findViewById(R.id.flow_set_up_btn_save);
        assertTrue(save.isEnabled());
        form.findViewById(R.id.flow_set_up_consumed_traffic_tv).performClick();
        type(form, R.id.flow_set_up_et_consumed_traffic, "1,024");
        save.performClick();
        assertEquals(1536 * MB, settingsLong("month_total_traffic"));
        // No rows were recorded, so the whole 1024MB entered becomes the offset.
        assertEquals(1024 * MB, settingsLong("unrecord_used_traffic"));
    }

    /**
     * Uses a zero-based Calendar month and fixes the time at 13:00, away from midnight, so the
     * day's date is the same in any time zone offset handling.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth, 13, 0).getTime();
    }

    @Test
    public void cycleStartsOnTheRenewalDayAndCountsTheDaysLeft() {
        // 20 March is on or after day 15, so the cycle began on 15 March; 10 March is before it,
        // so the cycle began on 15 February.
        assertEquals("2024-03-15", DateFormatter.format(DateFormatter.cycleStart(15, day(2024, Calendar.MARCH, 20))));
        assertEquals("2024-02-15", DateFormatter.format(DateFormatter.cycleStart(15, day(2024, Calendar.MARCH, 10))));
        // a renewal day the month lacks falls on its last day
        assertEquals("2024-02-29", DateFormatter.format(DateFormatter.cycleStart(31, day(2024, Calendar.MARCH, 5))));
        // daysBetween counts the days until the next renewal: 31 March to 1 April is 1, and 10
        // March to 15 March is 5.
        assertEquals(1, DateFormatter.daysBetween(1, day(2024, Calendar.MARCH, 31)));
        assertEquals(5, DateFormatter.daysBetween(15, day(2024, Calendar.MARCH, 10)));

        TrafficDao dao = new TrafficDao(app());
        // The 14 February row is before the 15 February cycle start, and the 11 March row is after
        // the reference date; both are left out.
        addRow(day(2024, Calendar.FEBRUARY, 14), "com.example.video", "Video", 1, 0, 0, 0);
        addRow(day(2024, Calendar.FEBRUARY, 15), "com.example.video", "Video", 10, 0, 0, 0);
        addRow(day(2024, Calendar.MARCH, 10), "com.example.video", "Video", 100, 5, 0, 0);
        addRow(day(2024, Calendar.MARCH, 10), "com.example.game", "Game", 7, 0, 0, 0);
        addRow(day(2024, Calendar.MARCH, 11), "com.example.video", "Video", 1000, 0, 0, 0);
        long video = -1;
        int apps = 0;
        // The two video rows in the cycle merge into one item: 10 + 100 + 5 = 115 bytes. Together
        // with the game row, that makes two apps.
        for (TrafficItem item : dao.getItemsForCycle(15, day(2024, Calendar.MARCH, 10))) {
            apps++;
            if ("com.example.video".equals(item.packageName)) {
                video = item.mobileRx + item.mobileTx;
            }
        }
        assertEquals(2, apps);
        assertEquals(115, video);
    }
}
