/*
 * Shows seven per-day traffic pages, each a DailyTrafficSinglePage, driven by a
 * WeekTrafficPresenter that is built with the current date and a new TrafficRepository. The
 * activity implements the week view contract. The presenter pushes each day's date, value, unit,
 * items and flags back through the setDay* methods, which address a page by an index from 0 to 6
 * into dayPages. Views are bound in onCreate. Each onResume rebuilds dayPages and asks the
 * presenter to load and check the week, so the data is reloaded whenever the screen comes back to
 * the foreground.
 */
package com.jb.networkmaster.function.flowmanagement.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.view.DailyTrafficSinglePage;
import com.jb.networkmaster.function.flowmanagement.view.StatusBarUtils;

import java.util.Date;
import java.util.List;

import unnamed.StatEvent;
import unnamed.StatisticsReporter;
import unnamed.TrafficItem;
import unnamed.TrafficRepository;
import unnamed.WeekTrafficContract;
import unnamed.WeekTrafficPresenter;

public class Flow7DaysDetailActivity extends BaseActivity implements WeekTrafficContract.WeekView {

    private ImageButton backButton;
    private Button moreButton;
    private DailyTrafficSinglePage dayPage0;
    private DailyTrafficSinglePage dayPage1;
    private DailyTrafficSinglePage dayPage2;
    private DailyTrafficSinglePage dayPage3;
    private DailyTrafficSinglePage dayPage4;
    private DailyTrafficSinglePage dayPage5;
    private DailyTrafficSinglePage dayPage6;
    /**
     * Index-ordered references to the seven pages. The array is null until loadData first runs, so
     * every setDay* call depends on onResume having happened.
     */
    private DailyTrafficSinglePage[] dayPages;

    private LinearLayout daysContainer;

    /**
     * Created when the activity object is constructed, so the Date it holds is the construction
     * time, not the time of any later onResume.
     */
    private WeekTrafficContract.WeekPresenter presenter = new WeekTrafficPresenter(new Date(), this, new TrafficRepository());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_sample_detail);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate repeats the week load and limit check every time
        // the activity returns to the foreground.
        loadData();
    }

    private void initViews() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));
        backButton = findViewById(R.id.flow_daily_sample_detail_iv_back);
        moreButton = findViewById(R.id.flow_daily_sample_btn_more);
        dayPage0 = findViewById(R.id.flow_daily_sample_day0);
        dayPage1 = findViewById(R.id.flow_daily_sample_day1);
        dayPage2 = findViewById(R.id.flow_daily_sample_day2);
        dayPage3 = findViewById(R.id.flow_daily_sample_day3);
        dayPage4 = findViewById(R.id.flow_daily_sample_day4);
        dayPage5 = findViewById(R.id.flow_daily_sample_day5);
        dayPage6 = findViewById(R.id.flow_daily_sample_day6);
        daysContainer = findViewById(R.id.flow_sample_6_days_set);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter refresh comes first, then the analytics event for the tap is sent.
                presenter.refresh();
                reportMoreClick();
            }
        });
    }

    private void loadData() {
        // The array order fixes the index mapping: index 0 is the day0 view and index 6 is the
        // day6 view. An index outside 0..6 makes every setter below throw
        // ArrayIndexOutOfBoundsException.
        dayPages = new DailyTrafficSinglePage[] {
                dayPage0, dayPage1, dayPage2, dayPage3, dayPage4, dayPage5, dayPage6
        };
        presenter.loadWeekDays();
        presenter.checkWeeklyLimit();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // True shows the whole days container. False uses GONE, so the container takes no layout
        // space at all.
        if (isLoading) {
            daysContainer.setVisibility(View.VISIBLE);
        } else {
            daysContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDayEnabled(boolean enabled, int index) {
        if (enabled) {
            dayPages[index].setVisibility(View.VISIBLE);
        } else {
            dayPages[index].setVisibility(View.GONE);
        }
    }

    @Override
    public int getDayUsage(int index) {
        // Returns the page's visibility constant, for example View.VISIBLE or View.GONE after
        // setDayEnabled. It is not a traffic amount.
        return dayPages[index].getVisibility();
    }

    @Override
    public void setDayNoData(boolean noData, int index) {
        if (noData) {
            dayPages[index].setNoTrafficTipVisible(true);
        } else {
            dayPages[index].setNoTrafficTipVisible(false);
        }
    }

    @Override
    public void setDayWarning(boolean warning, int index) {
        if (warning) {
            // The warning flag only toggles the page's view-details element. Nothing else on the
            // page changes here.
            dayPages[index].setViewDetailsVisible(true);
        } else {
            dayPages[index].setViewDetailsVisible(false);
        }
    }

    @Override
    public void setDayHasData(boolean hasData, int index) {
        if (hasData) {
            dayPages[index].setTrafficListVisible(true);
        } else {
            dayPages[index].setTrafficListVisible(false);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            // The empty flag controls the more button, not a separate empty-state view.
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDayDate(Date date, int index) {
        dayPages[index].setDate(date);
    }

    @Override
    public void setDayValue(String value, int index) {
        dayPages[index].setTvDailyTrafficUsed(value);
    }

    @Override
    public void setDayUnit(String unit, int index) {
        dayPages[index].setTvTrafficUnit(unit);
    }

    @Override
    public void setDayItems(List<TrafficItem> items, int index) {
        dayPages[index].setAdapterData(items);
    }

    private void reportMoreClick() {
        // Sends one event named data_more_cli, with no parameters, per tap on the more button.
        StatEvent event = StatEvent.create();
        event.eventName = "data_more_cli";
        StatisticsReporter.report(event);
    }

}
