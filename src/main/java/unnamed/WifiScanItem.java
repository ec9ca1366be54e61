package unnamed;

import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

/**
 * Adapts a WiFiScanResultBean to the result data contract. isUploading and isPaused are always
 * false.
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
    public boolean isShowing() {
        return wifiInfo.getDetected();
    }

    @Override
    public boolean isUploading() {
        return false;
    }

    @Override
    public boolean isDownloading() {
        return wifiInfo.getFailed();
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return wifiInfo.getConnected();
    }

    @Override
    public long getElapsedTime() {
        return wifiInfo.getDuration();
    }

    @Override
    public long getRemainingTime() {
        // Returns the same value as getElapsedTime, so both presenter branches show the same speed
        // figure.
        return wifiInfo.getDuration();
    }

    @Override
    public void stop() {
        // Only sends a statistics event; nothing is stopped here.
        StatEvent event = StatEvent.create();
        event.operationCode = "detect_try_cli";
        StatisticsReporter.upload(event);
    }
}
