/*
 * Declares the two package-private interfaces the settings presenter works through: SettingView
 * for the screen and SettingActions for preferences, services and statistics.
 */
package com.jb.networkmaster.function.setting;

import android.view.View;

public class SettingContract {

    /**
     * Implemented by SettingViewImpl, where bindViews must run before any other method.
     */
    interface SettingView {
        void bindViews();
        void setClickListener(View.OnClickListener clickListener);
        void setRealTimeSelected(boolean selected);
        void openFlowSettings();
        void updateRealTimeIcon(boolean isOpen);
        void closeView();
        void showNoSimTip();
        void toggleRealTimeService(boolean isOpen);
    }

    interface SettingActions {
        void toggleRealTimeSpeed();

        boolean isRealTimeSpeedOn();

        boolean hasSimCard();

        void reportDataSetting();

        void reportSpeedSet(String mode);

        void reportDataShow(int mode);
    }
}
