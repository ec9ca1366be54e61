/*
 * The int field state holds the current step, and advance moves it one step forward through
 * mapStateToStep; dispatchState then posts that step's work on the host's handler. A network probe
 * started in start runs alongside and delivers a response code through onResult, which the Wi-Fi,
 * portal and internet steps read. The speed tester reports through onProgress, onSpeedResult and
 * onFailed. Each check stores its outcome in a flag and passes it to the callback, and getResult
 * turns the flags into a summary. stop drops all posted steps and releases callback, host and
 * tester, so a new run can start.
 */
package com.jb.networkmaster.wifidetect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;
import com.jb.networkmaster.wifidetect.WifiDetectContracts.WifiDetectCallback;
import com.jb.networkmaster.wifidetect.WifiDetectContracts.WifiDetectHost;
import com.jb.networkmaster.wifidetect.WifiDetectContracts.WifiDetector;

import java.util.ArrayList;

import unnamed.NetworkProbeTask;
import unnamed.SpeedTester;

/**
 * Runs the checks as a chain of delayed steps on the host's handler: connectivity, Wi-Fi response,
 * portal, internet, then speed. checkConnectivity and checkPortal call advance() themselves; after
 * checkInternet and checkSecurity the screen calls advance() when it shows its next step (security,
 * speed), and the speed result's advance() ends the run.
 */
public class WifiDetectPresenter
        implements WifiDetector, SpeedTester.SpeedTestCallback, NetworkProbeTask.Callback {
    private WifiInfo wifiInfo;

    private Handler handler;

    private SpeedTester speedTester;

    private WifiDetectCallback callback;
    private WifiDetectHost host;

    /**
     * Last code from the network probe, or 0 until onResult runs; stop resets it to 0.
     */
    private int responseCode = 0;
    protected int state = DETECT_STATE_INITIALIZED;
    /**
     * Set when the Wi-Fi step posts its timeout; onResult compares against it.
     */
    protected long lastCheckTime = 0;

    /**
     * Outcomes of each check, read by getResult. stop does not reset them, so they keep the last
     * run's values.
     */
    protected boolean connected = false;
    protected boolean noPortal = false;
    protected boolean internetReachable = false;
    protected boolean secure = false;

    /**
     * Latest speed from onProgress or onSpeedResult. It becomes the final speed when the test
     * fails or times out.
     */
    protected long lastSpeed = 0;

    /**
     * Starts only when state is INITIALIZED and both arguments are non-null; otherwise it returns
     * false and changes nothing. The probe launches before the first advance, so its code can
     * arrive while the connectivity step waits. Returns true once the first step is scheduled.
     */
    @Override
    public boolean start(WifiDetectCallback callback, WifiDetectHost host) {
        boolean result = false;

        if (callback != null && host != null && state == DETECT_STATE_INITIALIZED) {
            this.callback = callback;
            this.host = host;

            handler = this.host.createHandler();
            wifiInfo = this.host.getWifiInfo();

            NetworkProbeTask.create(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
            result = advance();
        }

        return result;
    }

    @Override
    public boolean advance() {
        state = mapStateToStep();
        return dispatchState();
    }

    @Override
    public void stop() {
        // Removing all callbacks drops every pending step and timeout, so no queued check runs
        // after stop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (speedTester != null) {
            speedTester.stop();
            speedTester = null;
        }

        if (callback != null) {
            callback = null;
        }

        if (host != null) {
            host = null;
        }

        state = DETECT_STATE_INITIALIZED;
        responseCode = 0;
    }

    @Override
    public WiFiScanResultBean getResult() {
        WiFiScanResultBean bean = new WiFiScanResultBean();
        // With no Wi-Fi info read, the bean is returned empty.
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                // WifiInfo may wrap the SSID in double quotes. For example, "Home" with quotes
                // becomes Home for display and for the messages.
                ssid = ssid.replace("\"", "");
            } else {
                ssid = "";
            }

            ArrayList<String> messages = new ArrayList<>();
            // Messages need the host's context, so after stop the list stays empty. Otherwise one
            // message is added per failed check.
            if(host != null) {
                Context ctx = host.getContext();
                if (!connected) {
                    messages.add(ctx.getString(R.string.wifi_detect_issue_desc_no_connect));
                }

                if (!noPortal) {
                    messages.add(ctx.getString(R.string.wifi_detect_issue_desc_has_portal, ssid));
                }

                if (!internetReachable) {
                    messages.add(ctx.getString(R.string.wifi_detect_issue_desc_no_internet, ssid));
                }

                if (!secure) {
                    messages.add(ctx.getString(R.string.wifi_detect_issue_desc_bad_security, ssid));
                }
            }

            bean.setConnected(true);
            // Success needs all four checks, security included, unlike setAllPassed in
            // checkInternet, which leaves security out.
            bean.setSuccess(connected && noPortal && internetReachable && secure);
            bean.setSpeed(lastSpeed);
            bean.setSsid(ssid);
            bean.setFailed(secure);
            bean.setMessages(messages);
        }

        return bean;
    }

    /**
     * In other states the code is only stored for a later step to read. In CHECK_WIFI the posted
     * timeout is removed and the portal check is rescheduled. For example, the step starts at t=0
     * with a 10 s timeout and the code arrives at t=3 s: checkPortal then runs at t=4 s. If the
     * code arrives at t=6 s, past the 5 s mark, checkPortal runs at once.
     */
    @Override
    public void onResult(int code) {
        responseCode = code;

        if (this.state == DETECT_STATE_CHECK_WIFI) {
            cancelPending();

            if (System.currentTimeMillis() - lastCheckTime > 5000) {
                checkPortal();
            } else {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPortal();
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onSpeedResult(long speed) {
        if (state == DETECT_STATE_CHECK_SPEED) {
            // Clears the 15 s timeout so reportLastSpeed does not advance a second time.
            cancelPending();

            lastSpeed = speed;
            if(callback != null) {
                callback.setFinalSpeed(speed);

                if (wifiInfo != null) {
                    host.logSpeed(wifiInfo.getBSSID(), lastSpeed);
                }
                // From CHECK_SPEED this wraps state to INITIALIZED, ending the run. It is skipped
                // when stop has already cleared the callback.
                advance();
            }
        }
    }

    @Override
    public void onFailed() {
        if (state == DETECT_STATE_CHECK_SPEED) {
            // Handled like a result, but keeps the last progress value as the speed.
            cancelPending();

            if(callback != null) {
                callback.setFinalSpeed(lastSpeed);

                if (wifiInfo != null) {
                    String bssid = wifiInfo.getBSSID();
                    host.logSpeed(bssid, lastSpeed);
                }
                advance();
            }
        }
    }

    @Override
    public void onProgress(long speed) {
        // Progress only counts during the speed step; each value becomes the fallback final speed.
        if (state == DETECT_STATE_CHECK_SPEED) {
            lastSpeed = speed;
            if(callback != null) {
                callback.setSpeed(lastSpeed);
            }
        }
    }

    protected void scheduleConnectivityCheck() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkConnectivity();
                }
            }, 1000);
        }
    }

    protected void scheduleWifiCheck() {
        if (state == DETECT_STATE_CHECK_WIFI) {
            // With no probe code yet (0), the step waits 10 s for one; with a code already in
            // hand, it waits only 2 s. Either way, onResult may cut the wait short.
            long timeout = responseCode == 0 ? 10000 : 2000;
            lastCheckTime = System.currentTimeMillis();

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPortal();
                    }

                }, timeout);
            }

        }
    }

    /**
     * Posts checkInternet 1 s after the portal check; that check reports its result but does not
     * advance.
     */
    protected void schedulePortalCheck() {
        if (state == DETECT_STATE_CHECK_PORTAL) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkInternet();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Runs only once the screen has advanced past the internet step; checkSecurity follows 4 s
     * later and also does not advance.
     */
    protected void scheduleInternetCheck() {
        if (state == DETECT_STATE_CHECK_INTERNET) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkSecurity();
                    }
                }, 4000);
            }
        }
    }

    protected void startSpeedTest() {
        if (state == DETECT_STATE_CHECK_SPEED) {
            // The tester is reused within a run; stop clears it, so the next run creates a new
            // one.
            if (speedTester == null) {
                speedTester = host.createProbe(this);
            }

            speedTester.start();

            // 15 s limit: if neither a result nor a failure arrives by then, reportLastSpeed ends
            // the test with the last progress value.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportLastSpeed();
                    }
                }, 15000);
            }
        }
    }

    protected void checkConnectivity() {
        // Like the other check methods, this does nothing once stop has cleared callback and host,
        // so a step still queued has no effect.
        if (callback != null && host != null) {
            connected = host.isNetworkConnected();
            callback.setConnected(connected);
            advance();
        }
    }

    protected void checkPortal() {
        if (callback != null && host != null) {
            // A response code of 2 fails the portal check; any other code passes, including the
            // initial 0.
            noPortal = responseCode != 2;
            callback.setNoPortal(noPortal);
            advance();
        }
    }

    protected void checkInternet() {
        if (callback != null && host != null) {
            // Codes 2 and 3 fail this check, so code 2 fails both this check and the portal check.
            internetReachable = responseCode != 2
                    && responseCode != 3;
            callback.setInternetReachable(internetReachable);
            callback.setAllPassed(connected && noPortal && internetReachable);
        }
    }

    protected void checkSecurity() {
        if (callback != null && host != null) {
            int securityType = host.getSecurityType();
            // Only security types 2, 3 and 4 count as secure.
            secure = securityType == 2 || securityType == 4 || securityType == 3;
            callback.setSecurityType(securityType);
            callback.setSecure(secure);

            if (wifiInfo != null) {
                // Logs one connection record per run, with the SSID exactly as WifiInfo returns
                // it, quotes included.
                host.logConnection(wifiInfo.getBSSID(), wifiInfo.getSSID(), securityType);
            }
        }
    }

    protected void reportLastSpeed() {
        if (callback != null && host != null) {
            callback.setFinalSpeed(lastSpeed);

            // Unlike onSpeedResult and onFailed, this path logs speed only when the BSSID is
            // non-empty.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                host.logSpeed(wifiInfo.getBSSID(), lastSpeed);
            }

            advance();
        }
    }

    /**
     * Removes every pending runnable on the handler, not just the latest one, so any queued
     * timeout or step is dropped.
     */
    protected void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean dispatchState() {
        boolean result = true;
        switch (state) {
            case DETECT_STATE_CHECK_CONNECTIVITY:
                scheduleConnectivityCheck();
                break;

            case DETECT_STATE_CHECK_WIFI:
                scheduleWifiCheck();
                break;

            case DETECT_STATE_CHECK_PORTAL:
                schedulePortalCheck();
                break;

            case DETECT_STATE_CHECK_INTERNET:
                scheduleInternetCheck();
                break;

            case DETECT_STATE_CHECK_SPEED:
                startSpeedTest();
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    protected int mapStateToStep() {
        // Any state not listed, which here means CHECK_SPEED, maps back to INITIALIZED.
        int step = DETECT_STATE_INITIALIZED;
        switch (state) {
            case DETECT_STATE_INITIALIZED:
                step = DETECT_STATE_CHECK_CONNECTIVITY;
                break;

            case DETECT_STATE_CHECK_CONNECTIVITY:
                step = DETECT_STATE_CHECK_WIFI;
                break;

            case DETECT_STATE_CHECK_WIFI:
                step = DETECT_STATE_CHECK_PORTAL;
                break;

            case DETECT_STATE_CHECK_PORTAL:
                step = DETECT_STATE_CHECK_INTERNET;
                break;

            case DETECT_STATE_CHECK_INTERNET:
                step = DETECT_STATE_CHECK_SPEED;
                break;
        }

        return step;
    }

    /**
     * Step values in the order mapStateToStep walks them; CHECK_SPEED has no successor.
     */
    private static final int DETECT_STATE_INITIALIZED = 0;
    private static final int DETECT_STATE_CHECK_CONNECTIVITY = 1;
    private static final int DETECT_STATE_CHECK_WIFI = 2;
    private static final int DETECT_STATE_CHECK_PORTAL = 3;
    private static final int DETECT_STATE_CHECK_INTERNET = 4;
    private static final int DETECT_STATE_CHECK_SPEED = 5;
}
