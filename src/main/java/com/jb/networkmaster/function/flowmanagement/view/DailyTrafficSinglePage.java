/*
 * Builds one page of a daily traffic view. Each constructor inflates page_single_daily_traffic
 * into this FrameLayout and caches its child views. The public setters then fill in the date, the
 * total, the unit and the per-item list, and show or hide the tip, the list and the details link.
 * Tapping the details link opens FlowTodayCompleteDetailActivity with the date from the last
 * setDate call as the "date" extra, then reports a statistics event. Call setDate before the link
 * can be tapped, or the extra is null.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowTodayCompleteDetailActivity;

import java.util.Date;
import java.util.List;

import unnamed.DateFormatter;
import unnamed.TrafficItem;
import unnamed.StatisticsReporter;
import unnamed.StatEvent;
import unnamed.TrafficDetailAdapter;

public class DailyTrafficSinglePage extends FrameLayout {
    private TextView totalTrafficText;
    private TextView unitText;
    private TextView viewDetailsText;
    private TextView dateText;
    private TextView noTrafficTipText;
    private ListView trafficList;
    private Context context;
    /**
     * Holds the date from the last setDate call; it is read only when the details link is clicked,
     * so the opened screen gets the page's current date.
     */
    private Date selectedDate;

    public DailyTrafficSinglePage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DailyTrafficSinglePage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public DailyTrafficSinglePage(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout is inflated with a null parent and then added, so it becomes a child of this
        // FrameLayout; findViewById on either view then reaches the same children.
        View currentPage = View.inflate(context, R.layout.page_single_daily_traffic, null);
        addView(currentPage);
        dateText = (TextView) currentPage.findViewById(R.id.flow_daily_sample_detail_tv_date);
        trafficList = (ListView) currentPage.findViewById(R.id.flow_index_daily_sample_detail_lv);
        noTrafficTipText = (TextView) currentPage.findViewById(R.id.flow_single_page_no_traffic_tv_tip);
        totalTrafficText = (TextView) currentPage.findViewById(R.id.flow_daily_sample_detail_tv_total_traffic);
        unitText = (TextView) findViewById(R.id.page_traffic_unit);
        viewDetailsText = (TextView) currentPage.findViewById(R.id.flow_daily_sample_tv_view_details);
        // Inside the click, the activity starts first and the event is reported after it.
        viewDetailsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FlowTodayCompleteDetailActivity.class);
                intent.putExtra("date", selectedDate);
                context.startActivity(intent);
                recordDetailClick();
            }
        });
    }

    public void setAdapterData(List<TrafficItem> detailInfoList) {
        // Each call builds a new adapter, so the list's whole content is replaced rather than
        // updated in place.
        TrafficDetailAdapter trafficAdapter = new TrafficDetailAdapter(detailInfoList);
        trafficList.setAdapter(trafficAdapter);
    }

    public void setNoTrafficTipVisible(boolean noTrafficTipVisible) {
        if (noTrafficTipVisible) {
            noTrafficTipText.setVisibility(VISIBLE);
        } else {
            noTrafficTipText.setVisibility(GONE);
        }
    }

    public void setDate(Date currentDate) {
        this.selectedDate = currentDate;
        dateText.setText(DateFormatter.formatDate(currentDate));
    }

    public void setTvDailyTrafficUsed(String totalDailyTraffic) {
        totalTrafficText.setText(totalDailyTraffic);
    }

    public void setTvTrafficUnit(String trafficUnit) {
        unitText.setText(trafficUnit);
    }

    /**
     * The details link is shown or hidden together with the list. A later setViewDetailsVisible
     * call overrides the link alone, so call that one second when the two should differ.
     */
    public void setTrafficListVisible(boolean trafficListVisible) {
        if (trafficListVisible) {
            trafficList.setVisibility(VISIBLE);
            viewDetailsText.setVisibility(VISIBLE);
        } else {
            trafficList.setVisibility(GONE);
            viewDetailsText.setVisibility(GONE);
        }
    }

    public void setViewDetailsVisible(boolean detailsVisible) {
        if (detailsVisible) {
            viewDetailsText.setVisibility(VISIBLE);
        } else {
            viewDetailsText.setVisibility(GONE);
        }
    }

    /**
     * Reports one event per details click; operation is the only field set, and it is fixed to
     * "data_today_cli".
     */
    private void recordDetailClick() {
        StatEvent event = StatEvent.create();
        event.operation = "data_today_cli";
        StatisticsReporter.upload(event);
    }
}
