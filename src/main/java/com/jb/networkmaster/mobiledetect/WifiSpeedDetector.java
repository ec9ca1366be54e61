/*
 * Runs a speed measurement through a SpeedTester obtained from the environment. Each progress
 * value is forwarded to the listener and kept as the latest speed. The measurement ends by one of
 * three paths: the tester's result, its failure, or a 15-second timeout posted on the
 * environment's handler. The first two cancel the timeout. Each path reports lastSpeed via
 * onResult and stores it keyed by the phone number when that is non-empty; with
 * AndroidDetectEnvironment the number is never empty. stop() cancels the timeout and the tester.
 */
package com.jb.networkmaster.mobiledetect;

import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import unnamed.SpeedTester;

public class WifiSpeedDetector implements MobileDetectContract.DetectTask, SpeedTester.SpeedTestCallback {
    /**
     * Latest speed seen from progress or result. Timeout and failure report it as it stands, so it
     * is 0 if no progress arrived.
     */
    private long lastSpeed = 0;
    private MobileDetectContract.DetectListener listener;
    private MobileDetectContract.DetectEnvironment environment;
    private SpeedTester task;
    private Handler handler;
    @Override
    public boolean start(MobileDetectContract.DetectListener listener, MobileDetectContract.DetectEnvironment environment) {
        // Nothing starts when either argument is null.
        if (listener == null || environment == null) {
            return false;
        }
        this.listener = listener;
        this.environment = environment;

        handler = this.environment.getHandler();
        task = this.environment.createTask(this);
        task.start();

        // Without a handler there is no timeout, and the result depends entirely on the tester
        // calling back.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout stops the tester itself and reports the latest progress value as
                    // the result.
                    task.stop();
                    if (WifiSpeedDetector.this.listener != null) {
                        WifiSpeedDetector.this.listener.onResult(lastSpeed);
                        String phoneNumber = WifiSpeedDetector.this.environment.getPhoneNumber();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            WifiSpeedDetector.this.environment.saveResult(phoneNumber, lastSpeed);
                        }
                    }
                }
            }, 15000);
        }
        return true;
    }
    @Override
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (task != null) {
            task.stop();
            task = null;
        }
    }
    @Override
    public WiFiScanResultBean getResult() {
        WiFiScanResultBean bean = new WiFiScanResultBean();
        bean.setConnected(false);
        bean.setSpeed(lastSpeed);
        bean.setSuccess(true);
        return bean;
    }

    @Override
    public void onSpeedResult(long speed) {
        lastSpeed = speed;
        if (handler != null) {
            // Cancels the pending 15-second timeout, so it does not deliver onResult a second
            // time.
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener.onResult(lastSpeed);
            String phoneNumber = environment.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                environment.saveResult(phoneNumber, lastSpeed);
            }
        }
    }

    @Override
    public void onFailed() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener.onResult(lastSpeed);
            String phoneNumber = environment.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                environment.saveResult(phoneNumber, lastSpeed);
            }
        }
    }

    @Override
    public void onProgress(long progress) {
        lastSpeed = progress;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
