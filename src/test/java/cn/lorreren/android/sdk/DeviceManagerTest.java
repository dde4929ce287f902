/*
 * Robolectric tests of DeviceManager. The first test sets the model, the Android ID, Wi-Fi DHCP
 * info and a battery broadcast. It then polls the device info until the background collectors
 * finish, checks the fields, and checks that finishDeviceInfo unregisters every receiver. The
 * second test covers the error text for a null context and the rejection of an out-of-range
 * option.
 */
package cn.lorreren.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * getDeviceInfo returns JSON encoded as URL-safe Base64, so this reverses that encoding before
     * parsing.
     */
    private static JSONObject decode(String info) {
        return JSONObject.parseObject(new String(Base64.decode(info, Base64.URL_SAFE)));
    }

    @Test
    public void deviceInfoHoldsModelAndroidIdBatteryAndFmUdid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BATTERY_STATS");
        ShadowBuild.setModel("C821E-phone");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Gives the shadowed Wi-Fi manager a DHCP info object to return while the info is
        // collected.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());

        // init must run before the broadcast so its battery receiver is registered to get it.
        DeviceManager.init(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // Broadcasts reach receivers through the main looper, so idling it is needed before the
        // battery fields can be filled.
        shadowOf(Looper.getMainLooper()).idle();

        // the collector threads run on; wait until the last fields that the system collector sets are in
        JSONObject json = decode(DeviceManager.getDeviceInfo());
        // Polls for up to 300 × 50 ms = 15 s.
        for (int i = 0; i < 300 && !json.containsKey("availableStorage"); i++) {
            Thread.sleep(50);
            json = decode(DeviceManager.getDeviceInfo());
        }
        assertEquals("C821E-phone", json.getString("model"));
        assertEquals("a1b2c3d4e5f60718", json.getString("androidId"));
        // Level 37 on a scale of 50 is 37 × 100 / 50 = 74 percent.
        assertEquals(74, json.getIntValue("batteryLevel"));
        assertEquals("charging", json.getString("batteryStatus"));
        assertFalse(json.getBooleanValue("batteryUsage"));
        // /proc/cpuinfo's per-core "processor : N" lines are no processor model
        assertFalse(String.valueOf(json.getString("cpuProcessor")).matches("\\d+"));
        // The ID must have been stored in the shared preferences and reported unchanged in the
        // JSON.
        String fmUdid = app.getSharedPreferences("fmUdid_prefs", 0).getString("fmUdid", "");
        assertFalse(fmUdid.isEmpty());
        assertEquals(fmUdid, json.getString("fmUdid"));

        DeviceManager.finishDeviceInfo();
        // No receivers may remain registered once collection is finished.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void badInputGivesErrorTextOrIsRefused() {
        assertEquals("error: context be equal to null", DeviceManager.getDeviceInfo(null));
        try {
            // A skipGps of 3 is one past the range stated in the expected message.
            DeviceManager.initWithOptions(RuntimeEnvironment.getApplication(), Collections.singletonMap("skipGps", 3));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("0 <= skipGps <= 2", expected.getMessage());
        }
    }
}
