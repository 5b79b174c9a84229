/*
 * Turns the device's Wi-Fi hotspot on or off and queries its state by calling hidden WifiManager
 * methods through reflection. When the call cannot be made, it returns false, or true for the
 * state query. setHotspotState stores the requested name and passphrase in static fields.
 * getWifiApConfiguration reads them to build the configuration that is passed to setWifiApEnabled.
 */
package com.appspot.usbhidterminal;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiHotSpot {

    private static String SSID = "";
    private static String Password = "";

    /**
     * Station Wi-Fi is switched off before the hotspot is enabled, and switched on when it is
     * disabled. The current network is then removed and the hotspot configuration added as a saved
     * network before the reflective call. Any exception, such as the hidden method being absent,
     * returns false.
     */
    public static boolean setHotspotState(Context context, boolean enabled, String nameHotSpot, String passHotSpot) {
        try {
            SSID = nameHotSpot;
            Password = passHotSpot;
            WifiManager mWifiManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (enabled)
                mWifiManager.setWifiEnabled(false);
            else
                mWifiManager.setWifiEnabled(true);
            if (mWifiManager == null) {
                throw new AssertionError();
            }
            int netID = mWifiManager.getConnectionInfo().getNetworkId();
            mWifiManager.removeNetwork(netID);
            mWifiManager.saveConfiguration();
            WifiConfiguration conf = getWifiApConfiguration();
            mWifiManager.addNetwork(conf);
            // getMethod finds only public methods, unlike the getDeclaredMethod plus setAccessible
            // used in changeWifiHotspotState.
            Method setWifiApMethod = mWifiManager.getClass().
                    getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) setWifiApMethod.invoke(mWifiManager, conf, enabled);
        } catch (Exception ex) {

        }

        return false;
    }

    public static boolean changeWifiHotspotState(Context context, boolean enable) {
        try {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            Method method = wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);

            // A null configuration is passed, so the name and passphrase stored by setHotspotState
            // play no part here.
            WifiConfiguration configuration = null;
            return (boolean) method.invoke(wifiManager, configuration, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * check is ap enabled.
     *
     * @param context Context
     * @return {@code true} hotspot is enable
     * {@code false} hotspot is disable
     */
    public static boolean isApOn(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any failure, including a missing isWifiApEnabled method, falls through to the final
        // return true. Callers therefore see the hotspot as on whenever its state cannot be read.
        try {
            if (wifimanager == null) {
                throw new AssertionError();
            }
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Reads the static SSID and Password, so the result reflects the most recent setHotspotState
     * call. The configuration allows the WPA and RSN protocols with pre-shared-key management.
     */
    public static WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration wifiCon = new WifiConfiguration();
        wifiCon.SSID = SSID;
        wifiCon.preSharedKey = Password;
        wifiCon.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiCon.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiCon.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiCon.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        return wifiCon;
    }

}
