/*
 * Supplies the settings screen's data and side effects: the real-time speed flag kept in
 * PreferenceStore, the command sent to RealTimeNetworkSpeedService, a SIM readiness check and
 * statistics events for clicks. The presenter calls it and passes its answers to the view.
 */
package com.jb.networkmaster.function.setting;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.service.RealTimeNetworkSpeedService;

import unnamed.PreferenceStore;
import unnamed.ServiceLocator;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;

public class SettingActionsImpl implements SettingContract.SettingActions {

    @Override
    public void toggleRealTimeSpeed() {
        // Writes the negated value, then reads it back. The service command is COMMAND_START when
        // the feature is now on and COMMAND_STOP when off. The presenter then also starts or stops
        // the service through the view.
        PreferenceStore.getInstance(TheApplication.getAppContext()).putBoolean("key_open_real_time_speed", !this.isRealTimeSpeedOn());
        int mode = !this.isRealTimeSpeedOn() ? RealTimeNetworkSpeedService.COMMAND_STOP : RealTimeNetworkSpeedService.COMMAND_START;
        Intent command = RealTimeNetworkSpeedService.buildCommandIntent(TheApplication.getAppContext(), mode, null);
        TheApplication.getAppContext().startService(command);
    }

    @Override
    public boolean isRealTimeSpeedOn() {
        // Defaults to true, so the feature counts as on until it is first switched off.
        return PreferenceStore.getInstance(TheApplication.getAppContext()).getBoolean("key_open_real_time_speed", true);
    }

    @Override
    public boolean hasSimCard() {
        // True only when a telephony manager exists and reports SIM_STATE_READY; a missing manager
        // or any other SIM state gives false.
        boolean result = false;
        TelephonyManager manager = ServiceLocator.getInstance().getSystemInfoProvider().getTelephonyManager();
        if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result = true;
        }
        return result;
    }

    @Override
    public void reportDataSetting() {
        StatEvent event = StatEvent.getInstance();
        event.action = "set_data_cli";
        StatisticsReporter.report(event);
    }

    @Override
    public void reportSpeedSet(String mode) {
        StatEvent event = StatEvent.getInstance();
        event.action = "set_speed_cli";
        event.data = mode;
        StatisticsReporter.report(event);
    }

    @Override
    public void reportDataShow(int mode) {
        StatEvent event = StatEvent.getInstance();
        event.action = "data_set_show";
        // The numeric mode is sent as text, so 2 is reported as "2".
        event.value = String.valueOf(mode);
        StatisticsReporter.report(event);
    }
 }
