/*
 * Main traffic screen. On every resume it re-inflates its layout and picks one of two content
 * blocks, based on the boolean preference flow_set_up, which reads as false when missing. With a
 * saved setup it binds the remaining, monthly total, daily budget, days-left and usage-ball views
 * and asks a TrafficPresenter to fill each one. Without a setup it shows the setup prompt and
 * fills only the today and month usage texts. The presenter writes results back through the
 * TrafficSummaryView setters, which strip thousands separators or append units before display.
 * Buttons open the seven-day, monthly and setup screens, and showing the screen or tapping most
 * buttons sends a statistics event.
 */
package com.jb.networkmaster.function.flowmanagement.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.view.StatusBarUtils;
import com.jb.networkmaster.function.flowmanagement.view.WaveAnimationController;
import com.jb.networkmaster.function.flowmanagement.view.WaveView;

import java.util.Date;

import unnamed.PreferenceStore;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;
import unnamed.TrafficPresenter;
import unnamed.TrafficRepository;
import unnamed.TrafficSummaryContract;

public class FlowIndexActivity extends BaseActivity implements TrafficSummaryContract.TrafficSummaryView {

    private ImageButton backButton;
    private LinearLayout unsetContent;
    private LinearLayout settedContent;
    private TextView todayUsedText;
    private TextView monthUsedText;
    private Button dailyReportButton;
    private Button monthDetailsButton;
    private Button setUpButton;
    private RelativeLayout modifyLayout;
    private TextView remainText;
    private TextView trafficUnitText;
    private TextView monthTotalText;
    private TextView dailyBudgetText;
    private TextView remainDaysText;
    private WaveView trafficBall;
    private WaveAnimationController ballAnimator;

    /**
     * Built once per activity instance. The Date passed in is fixed at construction and does not
     * change on later resumes.
     */
    private TrafficPresenter presenter = new TrafficPresenter(new Date(), this,
            new TrafficRepository());

    @Override
    protected void onResume() {
        super.onResume();
        // setContentView runs on every resume and inflates a fresh view tree, so every field must
        // be rebound afterwards. References kept from a previous resume point at discarded views.
        setContentView(R.layout.activity_flow_index);
        // The setup flag is read again on each resume, so a change made while another screen was
        // open takes effect when the user returns.
        boolean hasSetUpFlow = PreferenceStore.getInstance(this).getBoolean("flow_set_up", false);
        initCommonViews();
        if (hasSetUpFlow) {
            showSettedContent();
            // The second event parameter records which state is shown: 3 for the configured view,
            // 2 for the setup prompt.
            reportShow(3);
        } else {
            showUnsetContent();
            reportShow(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // trafficBall is bound only in showSettedContent, so in the unset state this check skips
        // the animator entirely.
        if(trafficBall != null) ballAnimator.stopAnimation();
    }

    /**
     * Binds the views and buttons that both states share, and wires the back, daily report and
     * monthly detail buttons.
     */
    private void initCommonViews() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));
        backButton = findViewById(R.id.flow_index_unset_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        settedContent = findViewById(R.id.flow_index_content_setted);
        unsetContent = findViewById(R.id.flow_index_content_unset);
        todayUsedText = findViewById(R.id.flow_index_tv_today_used);
        monthUsedText = findViewById(R.id.flow_index_tv_month_used);
        dailyReportButton = findViewById(R.id.flow_index_btn_daily_report);
        monthDetailsButton = findViewById(R.id.flow_index_btn_month_details);
        dailyReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlowIndexActivity.this, Flow7DaysDetailActivity.class);
                startActivity(intent);
                reportDailyShow();
            }
        });
        monthDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到流量月明细界面
                Intent intent = new Intent(FlowIndexActivity.this,
                        FlowMonthlyDetailActivity.class);
                startActivity(intent);
                reportMonthShow();
            }
        });
    }

    /**
     * Each view is looked up just before the presenter call that follows it. The matching setters
     * dereference these fields, so moving a lookup below its call would leave the field null if
     * the presenter writes back immediately.
     */
    public void showSettedContent() {
        settedContent.setVisibility(View.VISIBLE);
        unsetContent.setVisibility(View.GONE);
        modifyLayout = findViewById(R.id.flow_index_rl_modify);
        modifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlowIndexActivity.this, FlowSetUpActivity.class);
                startActivity(intent);
                // The modify area reports reportSetShow(1). The setup button in the unset state
                // opens the same screen but sends no event.
                reportSetShow(1);
            }
        });

        remainText = findViewById(R.id.flow_index_setted_tv_remain);
        trafficUnitText = findViewById(R.id.flow_index_traffic_remain_unit);
        presenter.showRemaining();
        monthTotalText = findViewById(R.id.flow_index_setted_tv_month_total);
        presenter.showMonthTotal();
        dailyBudgetText = findViewById(R.id.flow_index_setted_tv_daily_budget);
        presenter.showDailyAverage();
        remainDaysText = findViewById(R.id.flow_index_setted_tv_remain_days);
        presenter.showDayCount();
        presenter.showRecordedTraffic();
        presenter.showUsedTraffic();
        trafficBall = findViewById(R.id.flow_index_traffic_ball);
        // This call must follow the trafficBall lookup, because setUsagePercent draws on that
        // view.
        presenter.showUsageRatio();
    }

    public void showUnsetContent() {
        settedContent.setVisibility(View.GONE);
        unsetContent.setVisibility(View.VISIBLE);
        setUpButton = findViewById(R.id.flow_index_btn_set_up);
        setUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlowIndexActivity.this, FlowSetUpActivity.class);
                startActivity(intent);
            }
        });
        // Only the today and month usage texts are filled here. Both were already bound in
        // initCommonViews.
        presenter.showRecordedTraffic();
        presenter.showUsedTraffic();
    }

    @Override
    public void setRemainingUnit(String trafficSetting) {
        trafficUnitText.setText(trafficSetting);
    }

    @Override
    public void setMonthTotal(String value) {
        // Thousands separators are removed first, e.g. "1,024.5" becomes "1024.5".
        value = value.replace(",", "");
        // The format string receives a pixel size, 16 dp times screen density truncated to an int
        // (density 2.75 gives 44), followed by the value. Html.fromHtml then turns the resulting
        // markup into styled text.
        String downloadDes = getString(R.string.flow_index_total_des,
                (int) (16.0f * getResources().getDisplayMetrics().density), value);
        Spanned summary = Html.fromHtml(downloadDes);
        monthTotalText.setText(summary);
    }

    @Override
    public void setRemaining(String value) {
        value = value.replace(",", "");
        remainText.setText(value);
    }

    @Override
    public void setDailyAverage(String value) {
        value = value.replace(",", "");
        dailyBudgetText.setText(value);
    }

    @Override
    public void setRemainingDays(String value) {
        String remainDays = value;
        // The localized unit string is appended directly with no space added.
        remainDays += getString(R.string.flow_index_remain_days_unit);
        remainDaysText.setText(remainDays);
    }

    @Override
    public void setUsagePercent(float percent) {
        // Each call replaces any previous WaveAnimationController with a new one. The wave
        // animation is started only when percent is not exactly 1.0.
        trafficBall.setWaterRatio(percent);
        ballAnimator = new WaveAnimationController(trafficBall);
        if(percent != 1) ballAnimator.showWave();
    }

    @Override
    public void setRecordedTraffic(String value) {
        todayUsedText.setText(value);
    }

    @Override
    public void setUsedTraffic(String value) {
        monthUsedText.setText(value);
    }

    private void reportShow(int status) {
        // Event data_show, with param1 fixed at "1" and param2 set to the state code passed in.
        StatEvent event = StatEvent.create();
        event.eventName = "data_show";
        event.param1 = String.valueOf(1);
        event.param2 = String.valueOf(status);
        StatisticsReporter.report(event);
    }

    private void reportDailyShow() {
        StatEvent event = StatEvent.create();
        event.eventName = "data_everyday_show";
        event.param1 = String.valueOf(1);
        StatisticsReporter.report(event);
    }

    private void reportMonthShow() {
        StatEvent event = StatEvent.create();
        event.eventName = "data_month_show";
        event.param1 = String.valueOf(1);
        StatisticsReporter.report(event);
    }

    /**
     * Unlike the other reporters, this one puts the status into param1 and sets no param2.
     */
    private void reportSetShow(int status) {
        StatEvent event = StatEvent.create();
        event.eventName = "data_set_show";
        event.param1 = String.valueOf(status);
        StatisticsReporter.report(event);
    }

}
