// Stand-in for the Bluetooth LF ear-tag / backfat reader SDK's device (the SDK and the readers are
// not here): a reader's MAC and type.
package com.org.smartbluekit;

public class BlueDevice {
    private String deviceMAC;
    private String deviceType;

    public BlueDevice() {
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
