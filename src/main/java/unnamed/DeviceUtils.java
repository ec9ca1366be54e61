/*
 * Static helpers for device facts: a label for the mobile network generation, whether a network is
 * connected (taken from the feedback library), and the device model.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sytadex.go.feedback.fdbk.FeedbackSender;

/**
 * Device and network facts.
 */
public class DeviceUtils {

    /**
     * @param networkType a TelephonyManager.NETWORK_TYPE_* value
     * @return "2G", "3G" or "4G"; "" when unknown, never null
     */
    public static String getNetworkTypeName(int networkType) {
        // The network type constants are grouped into generations. IWLAN is counted with LTE as
        // "4G".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            // Any other value, NETWORK_TYPE_UNKNOWN included, gives the empty string.
            default:
                return "";
        }
    }

    /**
     * @return whether the active network is connected
     */
    public static boolean hasNetwork(Context context) {
        // Delegates to the feedback library's own connectivity check.
        return FeedbackSender.isNetworkAvailable(context);
    }

    /**
     * Feedback can be sent only over a network.
     */
    public static boolean isFeedbackEnabled(Context context) {
        // FeedbackPresenterImpl reaches this check through its FeedbackInfo and asks the user to
        // check the network when it is false.
        return hasNetwork(context);
    }

    public static String getDeviceName() {
        // The model string the manufacturer set, as also written into feedback mails.
        return Build.MODEL;
    }
}
