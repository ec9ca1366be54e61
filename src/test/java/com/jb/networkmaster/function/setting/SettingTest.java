/*
 * Exercises SettingActivity through clicks. The data-plan row checks the SIM state set through the
 * shadow TelephonyManager, the real-time row toggles a stored preference together with the speed
 * service, and back finishes the page. Service intents are read from the shadow application's
 * queues, so the real-time test first drains whatever launch already started.
 */
package com.jb.networkmaster.function.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkmaster.service.RealTimeNetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceStore;

/**
 * The settings page (issue 10, job 1): the data-plan row, the real-time-speed switch and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The page reads the SIM state at click time, so a test can change it between clicks on one
     * activity.
     */
    private void setSimState(int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(state);
    }

    @Test
    public void dataPlanRowOpensPlanSetupWithSimElseShowsNoSimToast() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_setting_date_plan).performClick();
        // With no SIM, nothing starts and only the toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.setting_tips_no_sim_card), ShadowToast.getTextOfLatestToast());

        setSimState(TelephonyManager.SIM_STATE_READY);
        activity.findViewById(R.id.tv_setting_date_plan).performClick();
        // The page starts it for a result, so the intent is read from the for-result queue.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FlowSetUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void realTimeRowFlipsThePreferenceTheServiceAndTheSwitch() {
        ShadowApplication shadowApp = shadowOf(app);
        SettingActivity activity = open();
        View icon = activity.findViewById(R.id.ib_setting_real_time_speed);
        View row = activity.findViewById(R.id.rl_setting_real_time);
        // On by default.
        assertTrue(icon.isSelected());
        // Empties the queue so that the next read returns the intent sent by the click.
        while (shadowApp.getNextStartedService() != null) {
            // drop what the app started before
        }

        row.performClick();
        // The default passed is true, so a missing key would fail; the click must write false.
        assertFalse(PreferenceStore.getInstance(app).getBoolean("key_open_real_time_speed", true));
        assertFalse(icon.isSelected());
        // Turning off sends COMMAND_STOP through startService and then stops the service.
        assertEquals(RealTimeNetworkSpeedService.COMMAND_STOP, command(shadowApp.getNextStartedService()));
        Intent stopped = shadowApp.getNextStoppedService();
        assertEquals(RealTimeNetworkSpeedService.class.getName(), stopped.getComponent().getClassName());

        row.performClick();
        assertTrue(PreferenceStore.getInstance(app).getBoolean("key_open_real_time_speed", false));
        assertTrue(icon.isSelected());
        // Turning on must send COMMAND_START twice and stop nothing.
        assertEquals(RealTimeNetworkSpeedService.COMMAND_START, command(shadowApp.getNextStartedService()));
        assertEquals(RealTimeNetworkSpeedService.COMMAND_START, command(shadowApp.getNextStartedService()));
        assertNull(shadowApp.getNextStoppedService());
    }

    private static int command(Intent intent) {
        assertEquals(RealTimeNetworkSpeedService.class.getName(), intent.getComponent().getClassName());
        // The assertion above checks that each intent targets the speed service before its command
        // is read; a missing extra reads as 0.
        return intent.getIntExtra("extra_key_command", 0);
    }

    @Test
    public void backClosesThePage() {
        SettingActivity activity = open();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // quick taps before the page is gone change nothing
        activity.findViewById(R.id.rl_setting_real_time).performClick();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.findViewById(R.id.ib_setting_real_time_speed).isSelected());
    }
}
