package unnamed;

import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

/**
 * Adapts a WiFiScanResultBean to the result data contract. isSignalKnown and isSecurityKnown are
 * always false.
 */
public class WifiScanItem implements SuccessResultContracts.SuccessResultData {
    private WiFiScanResultBean wifiInfo;

    public WifiScanItem(WiFiScanResultBean wifiInfo) {
        this.wifiInfo = wifiInfo;
    }


    @Override
    public void prepare() {

    }

    @Override
    public boolean isDetected() {
        return wifiInfo.getDetected();
    }

    @Override
    public boolean isSignalKnown() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return wifiInfo.getFailed();
    }

    @Override
    public boolean isSecurityKnown() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return wifiInfo.getConnected();
    }

    @Override
    public long getSpeed() {
        return wifiInfo.getSpeed();
    }

    @Override
    public long getMeasuredSpeed() {
        // Returns the same value as getSpeed, so both presenter branches show the same speed
        // figure.
        return wifiInfo.getSpeed();
    }

    @Override
    public void reportSpeedUpClick() {
        // Only sends a statistics event; nothing is stopped here.
        StatEvent event = StatEvent.create();
        event.operationCode = "detect_try_cli";
        StatisticsReporter.upload(event);
    }
}
