/*
 * Screen that lists the devices found on the current network, driven by RubNetworkPresenter over
 * RubNetworkModel through the view callbacks implemented here. onCreate builds the views, the
 * refresh header, the adapter and a spinning refresh animator, then starts the presenter. The
 * first scan runs when the window first gains focus, and later scans run from the refresh button.
 * The presenter pushes results back through the list, progress and loading callbacks, and reads
 * layout heights from the size getters. The back key, the back button, and leaving while a scan is
 * running each call stopAndClear, which destroys the presenter and releases the adapter.
 */
package com.jb.networkmaster.function.rubnetwork;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickThrottle;
import unnamed.MachineBean;
import unnamed.MachineListAdapter;
import unnamed.RubNetworkContracts;
import unnamed.RubNetworkModel;
import unnamed.RubNetworkPresenter;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;

public class RubNetWorkActivity extends BaseActivity implements RubNetworkContracts.View {
    /**
     * Stays true until the first focus gain starts a scan. After that, later focus changes, such
     * as returning from another screen, do not scan again.
     */
    private boolean initialScanPending = true;
    private RubNetworkPresenter presenter;

    private TextView titleText;
    private View titleLayout;

    private TextView routeNameText;
    private TextView routeStateText;
    private View routerLayout;

    private ImageButton backButton;

    private ImageView machineImage;
    private ListView machineList;

    private Button refreshButton;
    private ImageView refreshStateImage;
    private TextView refreshTipText;
    private View refreshHeaderLayout;

    private ClickThrottle clickThrottle;
    private MachineListAdapter machineAdapter;
    private ObjectAnimator refreshAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubnetwork);
        initViews();
        initClickListeners();
    }

    private void initViews() {
        // The presenter is built first, but start() is called only at the end of this method, so
        // any callback made from start finds the header, adapter and animator already set up.
        presenter = new RubNetworkPresenter(this, new RubNetworkModel());

        titleText = (TextView) ViewFinder.findView(this, R.id.activity_rubnetwork_title_text);
        titleLayout = ViewFinder.findView(this, R.id.activity_rubnetwork_title_layout);

        routeNameText = (TextView) ViewFinder.findView(this, R.id.activity_rubnetwork_route_name_text);
        routeStateText = (TextView) ViewFinder.findView(this, R.id.activity_rubnetwork_route_state_text);
        routerLayout = ViewFinder.findView(this, R.id.activity_rubnetwork_router_layout);

        backButton = (ImageButton) ViewFinder.findView(this, R.id.activity_rubnetwork_back_btu);
        machineImage = (ImageView) ViewFinder.findView(this, R.id.activity_rubnetwork_machine_img);
        machineList = (ListView) ViewFinder.findView(this, R.id.activity_rubnetwork_machine_list);

        initListHeader();
        initRefreshAnimator();
        presenter.start();
    }

    private void initListHeader() {
        // The header is inflated with no parent and added before setAdapter, an order that older
        // platform versions require for header views.
        refreshHeaderLayout = LayoutInflater.from(this).inflate(R.layout.activity_rubnetwork_refresh_layout, null);
        refreshButton = (Button) ViewFinder.findView(refreshHeaderLayout, R.id.activity_rubnetwork_refresh_btu);
        refreshStateImage = (ImageView) ViewFinder.findView(refreshHeaderLayout, R.id.activity_rubnetwork_refresh_state_img);
        refreshTipText = (TextView) ViewFinder.findView(refreshHeaderLayout, R.id.activity_rubnetwork_refresh_state_tip);
        machineList.addHeaderView(refreshHeaderLayout);

        // The adapter's list is the one that showMachines, addMachine and getMachines all read and
        // change.
        machineAdapter = new MachineListAdapter(machineList);
        machineList.setAdapter(machineAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopAndClear();
    }

    /**
     * Does the same as a refresh click but skips the click throttle; it is used only for the first
     * focus gain.
     */
    private void startDetection() {
        presenter.load();
        trackRefreshClick();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by the home key while a scan is still running stops it and closes the screen;
        // once a scan is finished, the screen stays.
        if (!presenter.isScanFinished()) {
            stopAndClear();
            finish();
        }
    }

    private void initClickListeners() {
        clickThrottle = new ClickThrottle();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One ClickThrottle serves both buttons.
                if (!clickThrottle.isFastClick(v)) {
                    stopAndClear();
                    finish();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickThrottle.isFastClick(v)) {
                    presenter.load();
                    trackRefreshClick();
                }
            }
        });
    }

    @Override
    public void showMachines(ArrayList<MachineBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The adapter's own list is refilled in place; a null list empties it.
        ArrayList<MachineBean> machineBeans = machineAdapter.getMachines();
        machineBeans.clear();
        for (MachineBean machineBean : list) {
            machineBeans.add(machineBean);
        }

        machineAdapter.notifyDataSetChanged();
    }

    @Override
    public void addMachine(MachineBean machine) {
        // Appends without checking for duplicates.
        machineAdapter.getMachines().add(machine);
        machineAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearList() {
        // Swaps in a new adapter instead of clearing the old list, so a list obtained earlier from
        // getMachines no longer backs the display. The header stays because it belongs to the
        // ListView.
        machineAdapter = new MachineListAdapter(machineList);
        machineList.setAdapter(machineAdapter);
    }

    @Override
    public void setNetworkName(String ssid) {
        routeNameText.setText(ssid);
    }

    @Override
    public void setScanProgress(int percent) {
        // The percent fills the format argument of the string resource, and the result is rendered
        // as HTML.
        Spanned hint = Html.fromHtml(getString(R.string.rub_network_route_state, percent));
        routeStateText.setText(hint);
    }

    @Override
    public void setSubtitle(String hint) {
        // The presenter's hint fills the format placeholder of the detection-time string.
        String hintStr = String.format(getResources().getString(R.string.rub_network_detecte_time), hint);
        refreshTipText.setText(hintStr);
    }

    @Override
    public void resetPage() {
        // Starting the animator fires onAnimationStart, which greys the button, shows the spinner
        // and hides the tip. The list stays disabled until setListEnabled(true) is called.
        refreshAnimator.start();
        machineList.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        if (refreshAnimator != null) {
            // end() fires onAnimationEnd, which restores the button and the tip. cancel() in
            // destroyView also leads to onAnimationEnd through the Animator contract.
            refreshAnimator.end();
        }
    }

    @Override
    public void destroyView() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
    }

    @Override
    public void hideTips() {
        Toast.makeText(this, getResources().getString(R.string.rub_network_error_tip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setListEnabled(boolean enable) {
        // The refresh button and the list are toggled together.
        refreshButton.setEnabled(enable);
        machineList.setEnabled(enable);
    }

    @Override
    public int getTotalSlots() {
        Rect frame = new Rect();
        // Height in pixels of the window's content area.
        getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(frame);
        return frame.height();
    }

    @Override
    public int getReservedSlots() {
        // UNSPECIFIED specs let the title report its natural height even before it has been laid
        // out.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        titleLayout.measure(widthMeasureSpec, heightMeasureSpec);
        return titleLayout.getMeasuredHeight();
    }

    @Override
    public int getMarginSlots() {
        // getHeight is 0 until the first layout pass, unlike the measured title and item heights.
        return routerLayout.getHeight();
    }

    @Override
    public int getItemsPerPage() {
        // Inflates a throwaway row and returns its measured height in pixels, not a count of
        // items.
        View convertView = LayoutInflater.from(this).inflate(R.layout.item_rubnetwork_machine, null);
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return convertView.getMeasuredHeight();
    }

    @Override
    public int getExtraSlots() {
        // Like getMarginSlots, this returns 0 before the header has been laid out.
        return refreshHeaderLayout.getHeight();
    }

    @Override
    public void setPageCount(int pagecount) {
        machineAdapter.setPendingAnimations(pagecount);
    }

    @Override
    public void showNoNetwork() {
        // NoneNetActivity opens on top of this screen, which stays open beneath it.
        Intent intent = new Intent(this, NoneNetActivity.class);
        startActivity(intent);
    }

    @Override
    public void showEmptyHint() {
        if (machineAdapter != null) {
            machineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<MachineBean> getMachines() {
        return machineAdapter.getMachines();
    }

    private void initRefreshAnimator() {
        // Spins the state image from 0 to 360 degrees every 500 ms, repeating at a constant speed
        // until end or cancel is called.
        refreshAnimator = ObjectAnimator.ofFloat(refreshStateImage, "rotation", 0f, 360f);
        refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.setDuration(500);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                refreshButton.setBackgroundResource(R.drawable.shape_fresh_light_green_btu);
                refreshStateImage.setVisibility(View.VISIBLE);
                refreshTipText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshButton.setBackgroundResource(R.drawable.selector_refresh_btu);
                refreshStateImage.setVisibility(View.GONE);
                refreshTipText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void stopAndClear() {
        // The presenter is destroyed before the adapter is released.
        presenter.destroy();
        machineAdapter.release();
    }

    private void trackRefreshClick() {
        StatEvent statEvent = StatEvent.create();
        // The event name is sent exactly as written, including its spelling.
        statEvent.eventName = "spy_refesh_cli";
        StatisticsReporter.report(statEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次获得焦点时开始检测
        if (hasFocus && initialScanPending) {
            startDetection();
            // The flag is cleared after the scan starts, so the scan begins only on the first gain
            // of focus.
            initialScanPending = false;
        }
    }
}
