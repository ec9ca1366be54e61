/*
 * Mediates between the settings screen and its actions. bind stores both sides, sets the real-time
 * toggle from the stored flag and registers itself for clicks. onClick routes each tap to actions
 * and view, and release drops both so that later taps do nothing.
 */
package com.jb.networkmaster.function.setting;

import android.view.View;

import com.jb.networkmaster.R;

public class SettingPresenter implements View.OnClickListener{

    private SettingContract.SettingView mView;
    private SettingContract.SettingActions mActions;

    public boolean bind(SettingContract.SettingView view, SettingContract.SettingActions actions){
        boolean result = false;
        if (view != null && actions != null){
            mView = view;
            mActions = actions;
            // Must come before the calls below, which use the widgets it looks up.
            mView.bindViews();
            mView.setRealTimeSelected(mActions.isRealTimeSpeedOn());
            mView.updateRealTimeIcon(mActions.isRealTimeSpeedOn());
            view.setClickListener(this);
            result = true;
        }
        return result;
    }

    public void release(){
        if (mView != null){
            mView = null;
        }
        if (mActions != null){
            mActions = null;
        }
    }

    @Override
    public void onClick(View view) {
        // After back has released the presenter, taps that arrive before the activity is gone are
        // ignored.
        if (mView == null || mActions == null) {
            return;
        }
        switch (view.getId()){
            case R.id.tv_setting_date_plan:
                // Without a ready SIM only the tip is shown. reportDataSetting is sent in both
                // cases, and reportDataShow only when the flow settings open.
                if(mActions.hasSimCard()){
                    mView.openFlowSettings();
                    mActions.reportDataShow(2);
                }else{
                    mView.showNoSimTip();
                }

                mActions.reportDataSetting();
                break;
            case R.id.rl_setting_real_time:
                mActions.toggleRealTimeSpeed();
                // The flag is read again after the toggle, so the icon, the service and the report
                // all follow the stored value.
                mView.setRealTimeSelected(mActions.isRealTimeSpeedOn());
                mView.toggleRealTimeService(mActions.isRealTimeSpeedOn());
                String mode = mActions.isRealTimeSpeedOn() ? "1" : "2";
                mActions.reportSpeedSet(mode);
                break;
            case R.id.iv_back:
                mView.closeView();
                // Runs after closeView; finish only schedules the activity's end, so taps can
                // still arrive and meet the null check in onClick.
                release();
                break;
        }
    }
}
