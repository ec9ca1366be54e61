/*
 * Android side of the settings screen. It looks up the widgets under the root view and wires
 * clicks on the data plan text, the real-time row and the back button. It mirrors the real-time
 * flag in the icon's selected state. Activities, toasts and the speed service are started through
 * the activity it holds.
 */
package com.jb.networkmaster.function.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkmaster.service.RealTimeNetworkSpeedService;

import unnamed.AppInfoUtils;
import unnamed.ViewFinder;

public class SettingViewImpl implements SettingContract.SettingView {

    private Activity mActivity;
    private View mRootView;
    private TextView mDateplanView;
    private RelativeLayout mRealTimeLayout;
    private ImageView mRealTimeIcon;
    private ImageButton mBackButton;


    public SettingViewImpl(Activity activity, View rootView){
        mActivity = activity;
        mRootView = rootView;
    }

    @Override
    public void bindViews() {
        // Looked up only here; the other methods assume these fields are already set.
        mDateplanView = ViewFinder.find(mRootView, R.id.tv_setting_date_plan);
        mRealTimeLayout = ViewFinder.find(mRootView, R.id.rl_setting_real_time);
        mRealTimeIcon = ViewFinder.find(mRootView, R.id.ib_setting_real_time_speed);
        mBackButton = ViewFinder.find(mRootView, R.id.iv_back);
    }

    @Override
    public void setClickListener(View.OnClickListener onclickListener) {
        // The real-time icon gets no listener of its own; taps on the row toggle the feature.
        mDateplanView.setOnClickListener(onclickListener);
        mRealTimeLayout.setOnClickListener(onclickListener);
        mBackButton.setOnClickListener(onclickListener);
    }


    @Override
    public void setRealTimeSelected(boolean selected) {
        // Only the selected state changes; how on and off look is left to the icon's drawable.
        mRealTimeIcon.setSelected(selected);
    }

    @Override
    public void updateRealTimeIcon(boolean isOpen) {
        setRealTimeSelected(isOpen);
    }

    @Override
    public void openFlowSettings() {
        Intent intent = new Intent(mActivity.getApplicationContext(), FlowSetUpActivity.class);
        // Uses request code 0.
        mActivity.startActivityForResult(intent, 0);
    }

    @Override
    public void closeView() {
        // With no activity this does nothing.
        if (mActivity != null){
            mActivity.finish();
        }
    }


    @Override
    public void showNoSimTip() {
        AppInfoUtils.showToast(mActivity.getApplicationContext(), R.string.setting_tips_no_sim_card);
    }

    @Override
    public void toggleRealTimeService(boolean isOpen) {
        // COMMAND_START is passed either way. stopService matches the service by its component, so
        // the command extras do not affect stopping.
        Intent command = RealTimeNetworkSpeedService.buildCommandIntent(mActivity.getApplicationContext(), RealTimeNetworkSpeedService.COMMAND_START, null);
        if (isOpen) {
            mActivity.startService(command);
        } else {
            mActivity.stopService(command);
        }
    }
}
