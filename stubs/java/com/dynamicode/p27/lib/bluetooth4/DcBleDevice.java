// Stand-in for the P27/P84 reader SDK's device class (vendor code, not served): only the member the app calls.
package com.dynamicode.p27.lib.bluetooth4;

public class DcBleDevice {
    private final String deviceName;

    public DcBleDevice(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
