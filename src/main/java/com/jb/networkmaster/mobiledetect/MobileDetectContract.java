/*
 * Three interfaces split speed detection. A DetectTask runs a measurement and reports progress and
 * the final speed to a DetectListener. The task reaches the platform (handler, tester, storage,
 * phone number) only through a DetectEnvironment.
 */
package com.jb.networkmaster.mobiledetect;

import android.os.Handler;

import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import unnamed.SpeedTester;

public class MobileDetectContract {
    interface DetectTask {
        boolean start(DetectListener listener, DetectEnvironment env);
        void stop();
        WiFiScanResultBean getResult();
    }
    interface DetectListener {
        void onProgress(long progress);
        void onResult(long result);
    }
    interface DetectEnvironment {
        Handler getHandler();
        SpeedTester createTask(SpeedTester.SpeedTestCallback callback);
        void saveResult(String label, long speed);
        String getPhoneNumber();
    }
}
