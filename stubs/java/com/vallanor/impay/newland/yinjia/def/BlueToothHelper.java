// Stand-in for the ME30/ME15 reader SDK's bluetooth helper (vendor code, not served): only the device record the app reads.
package com.vallanor.impay.newland.yinjia.def;

public class BlueToothHelper {

    public static class BluetoothDeviceContext {
        public String name;
        public String address;

        public BluetoothDeviceContext(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }
}
