/*
 * Checks, under Robolectric, that asking WifiHotSpot to switch the hotspot on reports false and
 * leaves Wi-Fi off. The requested name and password are still kept and come back from
 * getWifiApConfiguration as a WPA-PSK configuration, and changeWifiHotspotState also reports
 * false.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHotSpotTest {

    @Test
    public void hotspotConfigurationKeepsNameAndPasswordButSdk35HasNoHotspotMethod() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        assertFalse(WifiHotSpot.setHotspotState(context, true, "Shop", "12345678"));
        assertFalse(wifi.isWifiEnabled());
        // getWifiApConfiguration takes no context, so the values passed to setHotspotState must be
        // held inside WifiHotSpot between the two calls, even though the switch itself failed.
        WifiConfiguration configuration = WifiHotSpot.getWifiApConfiguration();
        assertEquals("Shop", configuration.SSID);
        assertEquals("12345678", configuration.preSharedKey);
        assertTrue(configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        assertFalse(WifiHotSpot.changeWifiHotspotState(context, true));
    }
}
