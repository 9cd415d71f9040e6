/*
 * Reads the MAC address of the Wi-Fi or Ethernet interface. It scans all network interfaces for
 * the configured name and formats that interface's hardware address as hexadecimal. Both lookups
 * return an empty string when no interface matches or when enumeration throws. The interface names
 * are public static fields that callers can change before a lookup.
 */
package com.dornelio.tv.base.util;

import android.annotation.SuppressLint;

import com.common.util.log.LogUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
    public static String wifiInterfaceName = "wlan0";
    public static String ethInterfaceName = "eth0";

    public static String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] macBytes = networkInterface.getHardwareAddress();

                // The name match ignores case, and interfaces without a hardware address are
                // skipped.
                if (macBytes != null && macBytes.length > 0 &&
                        wifiInterfaceName.equalsIgnoreCase(networkInterface.getName())) {
                    return bytesToHex(macBytes);
                }
            }
        } catch (SocketException e) {

            LogUtils.log("NetworkUtils", "", e);
        }
        return "";
    }

    public static String getEthMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] macBytes = networkInterface.getHardwareAddress();

                if (macBytes != null && macBytes.length > 0 &&
                        ethInterfaceName.equalsIgnoreCase(networkInterface.getName())) {
                    return bytesToHex(macBytes);
                }
            }
        } catch (SocketException e) {
            LogUtils.log("NetworkUtils", "", e);
        }

        return "";
    }

    @SuppressLint("DefaultLocale")
    private static String bytesToHex(byte[] bytes) {
        String hex = null;
        if (bytes == null) {
            return hex;
        }
        hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff stops sign extension: byte -1 gives "ff" instead of "ffffffff".
            String byteHex = Integer.toHexString(bytes[i] & 0xff);
            // One-digit values get a leading zero, so every byte takes two characters: {0x0A,
            // 0xFF} ends as "0AFF", with no separators.
            if (1 == byteHex.length()) {
                hex += "0" + byteHex;
            } else {
                hex += byteHex;
            }
        }
        hex = hex.toUpperCase();
        return hex;
    }
}
