/*
 * Robolectric tests for the data home screen and the three reports built from stored day rows.
 * Each test writes rows with addRow, and sometimes a plan with setPlan, then starts an activity.
 * It checks the text views, the list adapters and, through reflection, the private fields of the
 * WaveView ball. Navigation is checked by taking the next started intent from the shadow activity.
 * All amounts are mobile bytes; Wi-Fi bytes in a row are never counted in these screens.
 */
package com.jb.networkmaster.function.flowmanagement;

import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.GB;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.MB;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.addRow;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.app;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.install;
import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.setPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.Flow7DaysDetailActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowMonthlyDetailActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkmaster.function.flowmanagement.activity.FlowTodayCompleteDetailActivity;
import com.jb.networkmaster.function.flowmanagement.view.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateFormatter;
import unnamed.SpeedFormatter;
import unnamed.TrafficItem;

/** The data home screen and the reports. */
@RunWith(RobolectricTestRunner.class)
public class FlowReportsTest {

    @Before
    public void setUp() {
        FlowTestSupport.reset();
    }

    private static String text(Activity activity, int id) {
        // The Activity and View overloads let a test read text either from the whole screen or
        // from inside one included day panel.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Checks the list's size and one row's app name and mobile bytes. */
    private static void assertRow(Activity activity, int listId, int count, int position, String appName,
                                  long mobile) {
        // Rows are compared by app name and by received plus sent mobile bytes; Wi-Fi fields are
        // left out.
        ListAdapter list = ((ListView) activity.findViewById(listId)).getAdapter();
        assertEquals(count, list.getCount());
        TrafficItem item = (TrafficItem) list.getItem(position);
        assertEquals(appName, item.appName);
        assertEquals(mobile, item.mobileRx + item.mobileTx);
    }

    private static Class<?> started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so back-to-back clicks each see
        // their own start. A missing class becomes a test failure instead of a checked exception.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void indexWithoutPlanShowsMobileUseAndSetUpButton() {
        // Only the 2MB of mobile bytes count toward today; the 50MB of Wi-Fi is ignored.
        addRow(new Date(), "com.example.video", "Video", MB, MB, 50 * MB, 0);
        // This row is dated the 1st of the current month, so it falls in the month but not in
        // today unless today is the 1st.
        addRow(DateFormatter.cycleStart(1, new Date()), "com.example.game", "Game", 0, 3 * MB, 0, 0);
        FlowIndexActivity index = Robolectric.buildActivity(FlowIndexActivity.class).setup().get();
        assertEquals(View.GONE, index.findViewById(R.id.flow_index_content_setted).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.flow_index_btn_set_up).getVisibility());
        // On the 1st, both rows are today's, so today shows 2 + 3 = 5MB; on any other day it shows
        // only 2MB. The month always shows 5MB.
        boolean firstOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        assertEquals(firstOfMonth ? "5MB" : "2MB", text(index, R.id.flow_index_tv_today_used));
        assertEquals("5MB", text(index, R.id.flow_index_tv_month_used));
    }

    @Test
    public void indexWithPlanShowsBallRemainingBudgetAndDays() {
        // The plan is 1GB renewing on day 1, with 100MB already used before recording began.
        setPlan(GB, 1, 100 * MB);
        addRow(new Date(), "com.example.video", "Video", 150 * MB, 50 * MB, 0, 0);
        FlowIndexActivity index = Robolectric.buildActivity(FlowIndexActivity.class).setup().get();
        assertEquals(View.GONE, index.findViewById(R.id.flow_index_content_unset).getVisibility());
        WaveView ball = index.findViewById(R.id.flow_index_traffic_ball);
        // Used is the 100MB offset plus 200MB today, which is 300MB, so the fill ratio is 300/1024
        // and the wave is shown.
        assertEquals(300f / 1024f, (float) ReflectionHelpers.getField(ball, "waterRatio"), 0.001f);
        assertTrue((boolean) ReflectionHelpers.getField(ball, "showWave"));
        // Remaining is 1024 - 300 = 724MB, shown as the number and the unit in separate views.
        assertEquals("724", text(index, R.id.flow_index_setted_tv_remain));
        assertEquals("MB", text(index, R.id.flow_index_traffic_remain_unit));
        assertTrue(text(index, R.id.flow_index_setted_tv_month_total).contains("1GB"));
        int days = DateFormatter.daysBetween(1, new Date());
        // The daily budget is the remaining bytes divided by the days until renewal, formatted by
        // SpeedFormatter without thousands separators.
        String[] budget = SpeedFormatter.formatSplit(724 * MB / days);
        assertEquals((budget[0] + budget[1]).replace(",", ""), text(index, R.id.flow_index_setted_tv_daily_budget));
        assertEquals(days + app().getString(R.string.flow_index_remain_days_unit),
                text(index, R.id.flow_index_setted_tv_remain_days));
        assertEquals("200MB", text(index, R.id.flow_index_tv_today_used));
        // The month total includes the offset (100 + 200 = 300MB), while today shows only the
        // recorded 200MB.
        assertEquals("300MB", text(index, R.id.flow_index_tv_month_used));

        // Each button should start its own screen; started() takes the intents in the same order
        // as the clicks.
        index.findViewById(R.id.flow_index_rl_modify).performClick();
        assertEquals(FlowSetUpActivity.class, started(index));
        index.findViewById(R.id.flow_index_btn_daily_report).performClick();
        assertEquals(Flow7DaysDetailActivity.class, started(index));
        index.findViewById(R.id.flow_index_btn_month_details).performClick();
        assertEquals(FlowMonthlyDetailActivity.class, started(index));
    }

    @Test
    public void overThePlanRemainingIsNegativeBudgetZeroAndBallFull() {
        setPlan(100 * MB, 1, 0);
        addRow(new Date(), "com.example.video", "Video", 150 * MB, 0, 0, 0);
        FlowIndexActivity index = Robolectric.buildActivity(FlowIndexActivity.class).setup().get();
        // 150MB used of a 100MB plan leaves -50MB. The daily budget floors at 0B, and the ball is
        // pinned at full with no wave.
        assertEquals("-50", text(index, R.id.flow_index_setted_tv_remain));
        assertEquals("0B", text(index, R.id.flow_index_setted_tv_daily_budget));
        WaveView ball = index.findViewById(R.id.flow_index_traffic_ball);
        assertEquals(1f, (float) ReflectionHelpers.getField(ball, "waterRatio"), 0f);
        assertFalse((boolean) ReflectionHelpers.getField(ball, "showWave"));
    }

    @Test
    public void sevenDaysShowsTodayTopAppsThenOlderDaysOnMore() {
        Date today = new Date();
        // Today's five apps sum to 15MB; a row two days back gives A 7MB on that day.
        addRow(today, "com.example.a", "A", 5 * MB, 0, 0, 0);
        addRow(today, "com.example.b", "B", 4 * MB, 0, 0, 0);
        addRow(today, "com.example.c", "C", 3 * MB, 0, 0, 0);
        addRow(today, "com.example.d", "D", 2 * MB, 0, 0, 0);
        addRow(today, "com.example.e", "E", 1 * MB, 0, 0, 0);
        addRow(DateFormatter.offsetDays(today, 2), "com.example.a", "A", 0, 7 * MB, 0, 0);
        Flow7DaysDetailActivity week = Robolectric.buildActivity(Flow7DaysDetailActivity.class).setup().get();

        View day0 = week.findViewById(R.id.flow_daily_sample_day0);
        assertEquals("15", text(day0, R.id.flow_daily_sample_detail_tv_total_traffic));
        assertEquals("MB", text(day0, R.id.page_traffic_unit));
        ListAdapter top = ((ListView) day0.findViewById(R.id.flow_index_daily_sample_detail_lv)).getAdapter();
        // Only the top three of today's five apps are listed, largest first.
        assertEquals(3, top.getCount());
        assertEquals("A", ((TrafficItem) top.getItem(0)).appName);
        View details = day0.findViewById(R.id.flow_daily_sample_tv_view_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        // The six older days stay hidden until More is clicked, and the More button then hides
        // itself.
        assertEquals(View.GONE, week.findViewById(R.id.flow_sample_6_days_set).getVisibility());

        week.findViewById(R.id.flow_daily_sample_btn_more).performClick();
        assertEquals(View.VISIBLE, week.findViewById(R.id.flow_sample_6_days_set).getVisibility());
        assertEquals(View.GONE, week.findViewById(R.id.flow_daily_sample_btn_more).getVisibility());
        View day1 = week.findViewById(R.id.flow_daily_sample_day1);
        // Yesterday has no rows, so its panel shows the no-traffic tip; day 2 shows A's 7MB.
        assertEquals(View.VISIBLE, day1.findViewById(R.id.flow_single_page_no_traffic_tv_tip).getVisibility());
        View day2 = week.findViewById(R.id.flow_daily_sample_day2);
        assertEquals("7", text(day2, R.id.flow_daily_sample_detail_tv_total_traffic));
        assertEquals(View.GONE, week.findViewById(R.id.flow_daily_sample_day3).getVisibility());

        details.performClick();
        Intent open = shadowOf(week).getNextStartedActivity();
        assertEquals(FlowTodayCompleteDetailActivity.class.getName(), open.getComponent().getClassName());
        // The dates are compared as formatted days because the Date passed in the extra may carry
        // a different time of day.
        assertEquals(DateFormatter.format(today), DateFormatter.format((Date) open.getSerializableExtra("date")));
    }

    @Test
    public void anAppOverTwoGigabytesHeadsItsDaysTopList() {
        Date today = new Date();
        addRow(today, "com.example.a", "A", 40 * MB, 0, 0, 0);
        addRow(today, "com.example.b", "B", 30 * MB, 0, 0, 0);
        // 3GB is more than Integer.MAX_VALUE bytes, so this checks that the ordering still puts
        // the largest app first.
        addRow(today, "com.example.big", "Big", 3 * GB, 0, 0, 0);
        addRow(today, "com.example.c", "C", 20 * MB, 0, 0, 0);
        addRow(today, "com.example.d", "D", 10 * MB, 0, 0, 0);
        Flow7DaysDetailActivity week = Robolectric.buildActivity(Flow7DaysDetailActivity.class).setup().get();
        View day0 = week.findViewById(R.id.flow_daily_sample_day0);
        ListAdapter top = ((ListView) day0.findViewById(R.id.flow_index_daily_sample_detail_lv)).getAdapter();
        assertEquals("Big", ((TrafficItem) top.getItem(0)).appName);
    }

    @Test
    public void dayDetailListsAllAppsWithSystemAppsMerged() {
        // Video and WifiOnly have icons and are listed on their own. Sync and Upload have none and
        // are treated as system apps.
        install("com.example.video", 10100, "Video", true);
        install("com.example.sync", 10300, "Sync", false);
        install("com.example.upload", 10301, "Upload", false);
        install("com.example.wifionly", 10302, "WifiOnly", true);
        Date today = new Date();
        addRow(today, "com.example.video", "Video", 3 * MB, 0, 0, 0);
        addRow(today, "com.example.sync", "Sync", MB, 0, 0, 0);
        addRow(today, "com.example.upload", "Upload", 0, 2 * MB, 0, 0);
        addRow(today, "com.example.wifionly", "WifiOnly", 0, 0, 9 * MB, 0);
        Intent intent = new Intent(app(), FlowTodayCompleteDetailActivity.class).putExtra("date", today);
        Activity detail = Robolectric.buildActivity(FlowTodayCompleteDetailActivity.class, intent).setup().get();

        assertEquals(DateFormatter.formatMonth(today), text(detail, R.id.flow_daily_comp_detail_tv_date));
        // The total is the mobile bytes only: 3 + 1 + 2 = 6MB. WifiOnly's 9MB is Wi-Fi and is left
        // out.
        assertEquals("6", text(detail, R.id.flow_daily_comp_detail_tv_total_traffic));
        assertEquals("MB", text(detail, R.id.flow_daily_comp_traffic_unit));
        // Sync's 1MB and Upload's 2MB merge into one "Android System" row of 3MB. WifiOnly has no
        // mobile bytes and does not make the two-row list.
        assertRow(detail, R.id.flow_daily_comp_detail_lv, 2, 1, "Android System", 3 * MB);
    }

    @Test
    public void monthlyDetailShowsCycleRangeTotalAndApps() {
        Date today = new Date();
        Date yesterday = DateFormatter.offsetDays(today, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(yesterday);
        // Setting the renewal day to yesterday's day of the month makes the cycle start yesterday,
        // with a 50MB offset.
        setPlan(GB, calendar.get(Calendar.DAY_OF_MONTH), 50 * MB);
        // This row is from two days back, before the cycle start, so Old's 40MB is excluded.
        addRow(DateFormatter.offsetDays(today, 2), "com.example.old", "Old", 40 * MB, 0, 0, 0);
        addRow(yesterday, "com.example.video", "Video", 10 * MB, 0, 0, 0);
        addRow(today, "com.example.video", "Video", 10 * MB, 5 * MB, 0, 0);
        addRow(today, "com.example.game", "Game", 5 * MB, 0, 0, 0);
        Activity month = Robolectric.buildActivity(FlowMonthlyDetailActivity.class).setup().get();

        assertEquals(app().getString(R.string.flow_monthly_date_period, DateFormatter.formatDate(yesterday),
                DateFormatter.formatDate(today)), text(month, R.id.flow_monthly_detail_tv_date));
        // The total is the 50MB offset plus 10 + 15 + 5MB of rows in the cycle, which is 80MB; the
        // offset is not tied to any app.
        assertEquals("80", text(month, R.id.flow_monthly_detail_tv_total_traffic));
        // Video's rows from yesterday and today merge to 10 + 15 = 25MB and head the list, ahead
        // of Game's 5MB.
        assertRow(month, R.id.flow_monthly_detail_lv, 2, 0, "Video", 25 * MB);
    }
}
