// Stand-in for the ANF01/G30 reader SDK's device class (vendor code, not served): only the member the app calls.
package com.anfu.anf01.lib.bluetooth4;

public class AFBleDevice {
    private final String deviceName;

    public AFBleDevice(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
