/*
 * A mutable record of one device found on the network. Its type, name, addresses and vendor
 * details are filled in by NetworkInfoCollector and the scanner, then read by the presenter and
 * the list adapter.
 */
package unnamed;

public class MachineBean {
    /**
     * Starts as UNKOWN, so a bean whose type was never set still reaches a branch of the adapter's
     * switch.
     */
    private MachineType machineType = MachineType.UNKOWN;
    /**
     * When true, the adapter shows the own-device icon and bold text, and resolveDisplayName swaps
     * in the own-device name, whatever the type is.
     */
    private boolean mIsOwnDevice = false;
    /**
     * resolveDisplayName overwrites this before display, for example with the placeholder or a
     * NetBIOS name. Until something sets it, it is null.
     */
    private String mMachineName;
    /**
     * resolveDisplayName falls back to this name first and then to the next name, skipping either
     * one when it equals "*SMBSERVER".
     */
    private String mNetBiosFirtstName;
    private String mNetBiosNextName;
    private String mMachineIp;
    private String mMachineMac;
    private String mDeviceBrand;
    private String mDeviceType;
    private String mBonjourName;

    public MachineType getMachineType() {
        return this.machineType;
    }

    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    public String getName() {
        return this.mMachineName;
    }

    public void setName(String name) {
        this.mMachineName = name;
    }

    public String getIp() {
        return this.mMachineIp;
    }

    public void setIp(String ip) {
        this.mMachineIp = ip;
    }

    public boolean isOwnDevice() {
        return this.mIsOwnDevice;
    }

    public void setOwnDevice(boolean isOwnDevice) {
        this.mIsOwnDevice = isOwnDevice;
    }

    public String getMac() {
        return this.mMachineMac;
    }

    public void setMac(String mac) {
        this.mMachineMac = mac;
    }

    public String getBrand() {
        return this.mDeviceBrand;
    }

    public void setBrand(String brand) {
        this.mDeviceBrand = brand;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getNetBiosFirstName() {
        return this.mNetBiosFirtstName;
    }

    public void setNetBiosFirstName(String netBiosFirstName) {
        this.mNetBiosFirtstName = netBiosFirstName;
    }

    public String getNetBiosNextName() {
        return this.mNetBiosNextName;
    }

    public void setNetBiosNextName(String netBiosNextName) {
        this.mNetBiosNextName = netBiosNextName;
    }

    public String getBonjourName() {
        return this.mBonjourName;
    }

    public void setBonjourName(String bonjourName) {
        this.mBonjourName = bonjourName;
    }

    @Override
    public String toString() {
        // Null fields still print inside quotes, as mMachineName='null', so a quoted null here
        // means the field was unset.
        return "MachineBean{mMachineType=" + this.machineType + ", mIsOwnDevice=" + this.mIsOwnDevice + ", mMachineName='"
                + this.mMachineName + '\'' + ", mNetBiosFirtstName='" + this.mNetBiosFirtstName + '\'' + ", mNetBiosNextName='"
                + this.mNetBiosNextName + '\'' + ", mMachineIp='" + this.mMachineIp + '\'' + ", mMachineMac='" + this.mMachineMac
                + '\'' + ", mDeviceBrand='" + this.mDeviceBrand + '\'' + ", mDeviceType='" + this.mDeviceType + '\'' + ", mBonjourName='"
                + this.mBonjourName + '\'' + '}';
    }

    /**
     * Only COMPUTER has an icon of its own in the adapter. Every other type shares the unknown
     * icon unless the bean is the own device.
     */
    public enum MachineType {
        ROUTE, SWITCH, PHONE, COMPUTER, PRINTER, UNKOWN
    }
}
