/*
 * Holds the result of a Wi-Fi check and carries it between components as a Parcelable, field by
 * field in a fixed order. Besides plain flags and values, it builds user-facing text from string
 * resources, and both getStatusMessage and getMessages strip double quotes from the SSID and the
 * messages.
 */
package com.jb.networkmaster.function.wifiscanresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfoUtils;

public class WiFiScanResultBean implements Parcelable {

    /**
     * The result activity uses this flag to choose the theme, the action bar colour and the
     * success or fail fragment. It is set independently of failed.
     */
    private boolean success;
    private boolean failed;
    private String ssid;

    private boolean detected;
    private boolean connected;
    private int signalLevel;

    private long speed;
    private List<String> messages;

    /**
     * A new bean starts as detected and connected. The other flags are false, speed and
     * signalLevel are 0, and ssid and messages are null.
     */
    public WiFiScanResultBean() {
        detected = true;
        connected = true;
    }

    /**
     * The read order must match writeToParcel exactly: four flag bytes, then speed,
     * signalLevel, ssid and messages. Changing one side alone shifts every later field.
     */
    protected WiFiScanResultBean(Parcel in) {
        success = in.readByte() != 0;
        failed = in.readByte() != 0;
        detected = in.readByte() != 0;
        connected = in.readByte() != 0;

        speed = in.readLong();

        signalLevel = in.readInt();
        ssid = in.readString();
        messages = in.createStringArrayList();
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean getFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }


    public String getStatusMessage() {
        String message;
        if (ssid != null) {
            // The quote-free value is written back to the field, so any later writeToParcel
            // carries the stripped SSID. For example, "\"Home\"" becomes Home, followed by the two
            // appended strings.
            ssid = ssid.replace("\"", "");

            message = ssid + TheApplication.getAppContext().getResources().getString(R.string
                    .out_bound_submit)
                    + TheApplication.getAppContext().getResources().getString(R.string
                    .wifi_scan_failed_disconnected_to_internet);
        } else {
            message = TheApplication.getAppContext().getResources().getString(R.string
                    .you_have_no_WiFi_connect);
        }

        return message;
    }



    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    public boolean getDetected() {
        return detected;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getSpeed() {
        // A negative speed is reported as 0.
        if (speed > 0) {
            return speed;
        }
        return 0;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public List<String> getMessages() {
        // A null or empty list is replaced in the field by one default message:
        // you_have_no_WiFi_connect when connected is true, otherwise disconnected. The default
        // bean from the activity, which is connected, therefore shows the first one.
        if (messages == null || messages.size() == 0) {
            messages = new ArrayList<String>();
            if (getConnected()) {
                messages.add(AppInfoUtils.getString(R.string.you_have_no_WiFi_connect));
            } else {
                messages.add(AppInfoUtils.getString(R.string.disconnected));
            }
        }

        // A fresh list is returned, so callers can change it without touching the stored messages.
        // Each entry loses its double quotes, for example ["\"Office\" weak"] becomes ["Office
        // weak"].
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < this.messages.size(); i++) {
            messages.add(this.messages.get(i).replace("\"", ""));
        }
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and the constructor reads any nonzero byte
        // back as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeByte((byte) (failed ? 1 : 0));
        dest.writeByte((byte) (detected ? 1 : 0));
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeLong(speed);
        dest.writeInt(signalLevel);
        dest.writeString(ssid);
        // A null list survives the round trip: createStringArrayList gives back null, and
        // getMessages then fills in its default.
        dest.writeStringList(messages);
    }

    /**
     * Parcelable requires this public static field. Bundle.getParcelable in the activity uses it
     * to rebuild the bean through the Parcel constructor.
     */
    public static final Creator<WiFiScanResultBean> CREATOR = new Creator<WiFiScanResultBean>() {
        @Override
        public WiFiScanResultBean createFromParcel(Parcel in) {
            return new WiFiScanResultBean(in);
        }

        @Override
        public WiFiScanResultBean[] newArray(int size) {
            return new WiFiScanResultBean[size];
        }
    };

}
