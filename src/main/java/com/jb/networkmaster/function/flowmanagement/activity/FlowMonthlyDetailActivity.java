/*
 * Shows one period's traffic details. A MonthTrafficPresenter, built in the constructor with the
 * current Date and a new TrafficRepository, loads the period once, after all views are bound in
 * onCreate. The presenter then pushes the date range, total, unit, item list and the list-or-empty
 * visibility back through the MonthView setters. Nothing reloads on resume, so the data reflects
 * the moment the screen was created.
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

public class FlowMonthlyDetailActivity extends BaseActivity implements MonthTrafficContract.MonthView {

    private TextView dateText;
    private TextView noTrafficTip;
    private TextView totalTrafficText;
    private TextView trafficUnitText;
    private ListView listView;

    private MonthTrafficPresenter presenter;

    public FlowMonthlyDetailActivity() {
        // The presenter exists before onCreate runs, but it must not reach the views until
        // initViews has bound them.
        presenter = new MonthTrafficPresenter(new Date(), this, new TrafficRepository());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_monthly_detail);
        initViews();
    }

    private void initViews() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));
        dateText = findViewById(R.id.flow_monthly_detail_tv_date);
        noTrafficTip = findViewById(R.id.flow_monthly_detail_no_traffic_tv_tip);
        totalTrafficText = findViewById(R.id.flow_monthly_detail_tv_total_traffic);
        trafficUnitText = findViewById(R.id.flow_monthly_detail_traffic_unit);
        listView = findViewById(R.id.flow_monthly_detail_lv);
        // Called only after every view the callbacks write to has been looked up. The back button
        // lookup below is not used by any callback.
        presenter.loadCustomPeriod();
        ImageButton backButton = findViewById(R.id.flow_monthly_detail_iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void setListVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            noTrafficTip.setVisibility(View.VISIBLE);
        } else {
            noTrafficTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRange(String start, String end) {
        // Equal strings show just the start text. Otherwise both are placed into the period format
        // string.
        if (start.equals(end)) {
            dateText.setText(start);
        } else {
            dateText.setText(getString(R.string.flow_monthly_date_period, start, end));
        }
    }

    @Override
    public void setTotal(String totalValue) {
        totalTrafficText.setText(totalValue);
    }

    @Override
    public void setTotalUnit(String unit) {
        trafficUnitText.setText(unit);
    }

    @Override
    public void setItems(List<TrafficItem> items) {
        // Each call installs a new TrafficDetailAdapter, so the list shows only the latest items
        // passed in.
        listView.setAdapter(new TrafficDetailAdapter(items));
    }

}
