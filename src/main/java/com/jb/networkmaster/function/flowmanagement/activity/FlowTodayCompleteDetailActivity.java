/*
 * Shows a traffic detail list for the Date passed in the launching intent's "date" extra. initView
 * builds a MonthTrafficPresenter from that date, this activity as its view and a new repository,
 * then calls loadMonthly. The presenter is handed this activity so it can fill the screen through
 * the MonthView setters below. Those setters only toggle visibility, set text or install an
 * adapter.
 */
package com.jb.networkmaster.function.flowmanagement.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.view.StatusBarUtils;

import java.util.Date;
import java.util.List;

import unnamed.MonthTrafficContract;
import unnamed.MonthTrafficPresenter;
import unnamed.TrafficDetailAdapter;
import unnamed.TrafficItem;
import unnamed.TrafficRepository;

public class FlowTodayCompleteDetailActivity extends BaseActivity implements MonthTrafficContract.MonthView {

    private ListView listView;
    private TextView emptyTipView;
    private TextView dateView;
    private TextView totalTrafficView;
    private TextView trafficUnitView;
    private ImageButton backButton;
    private MonthTrafficPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_daily_complete_detail);
        initView();
    }

    private void initView() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));
        dateView = (TextView) findViewById(R.id.flow_daily_comp_detail_tv_date);
        emptyTipView = (TextView) findViewById(R.id.flow_daily_comp_no_traffic_tv_tip);
        listView = (ListView) findViewById(R.id.flow_daily_comp_detail_lv);
        totalTrafficView = (TextView) findViewById(R.id.flow_daily_comp_detail_tv_total_traffic);
        trafficUnitView = (TextView) findViewById(R.id.flow_daily_comp_traffic_unit);
        backButton = (ImageButton) findViewById(R.id.flow_daily_comp_detail_iv_back);
        // Every view field is assigned before the presenter is created and loaded, so any setter
        // it calls during loadMonthly finds its view ready. A missing extra gives the presenter a
        // null date.
        presenter = new MonthTrafficPresenter((Date) getIntent()
                .getSerializableExtra("date"), this, new TrafficRepository());
        presenter.loadMonthly();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override public void setListVisible(boolean isShown) {
        if (isShown) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override public void setEmptyVisible(boolean isShown) {
        if (isShown) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a single-day range, where both ends are equal, is written to the date label. A range
     * whose ends differ leaves the label's current text unchanged.
     */
    @Override public void setRange(String start, String end) {
        if (start.equals(end)) {
            dateView.setText(start);
        }
    }

    @Override public void setTotal(String total) {
        totalTrafficView.setText(total);
    }

    @Override public void setTotalUnit(String unit) {
        trafficUnitView.setText(unit);
    }

    /**
     * Each call installs a new adapter built from the given list, replacing any earlier one.
     */
    @Override public void setItems(List<TrafficItem> list) {
        listView.setAdapter(new TrafficDetailAdapter(list));
    }
}
