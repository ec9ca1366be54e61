/*
 * Android implementation of the detection environment: it hands out main-thread handlers, builds
 * SpeedTester instances, stores a finished speed with the current time through the ServiceLocator,
 * and supplies the line-1 phone number that is used as the storage key.
 */
package com.jb.networkmaster.mobiledetect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import unnamed.AppTrafficSnapshot;
import unnamed.ServiceLocator;
import unnamed.SpeedTester;

public class AndroidDetectEnvironment implements MobileDetectContract.DetectEnvironment {
    @Override
    public Handler getHandler() {
        // A new Handler is made on each call, so when a caller removes callbacks from it, only
        // what that caller posted is cleared.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public SpeedTester createTask(SpeedTester.SpeedTestCallback callback) {
        if (callback != null) {
            return SpeedTester.newInstance(callback);
        }
        return null;
    }

    @Override
    public void saveResult(String label, long speed) {
        AppTrafficSnapshot value = new AppTrafficSnapshot();
        value.speed = speed;
        value.key = label;
        value.savedTime = System.currentTimeMillis();
        ServiceLocator.getInstance().getLocationHelper().save(value);
    }

    @Override
    public String getPhoneNumber() {
        String phoneNumber = ServiceLocator.getInstance().getSystemInfoProvider().getTelephonyManager().getLine1Number();
        // A null or empty line number falls back to the fixed string, so callers never receive an
        // empty key.
        return TextUtils.isEmpty(phoneNumber) ? "com.jb.networkmaster" : phoneNumber;
    }
}
