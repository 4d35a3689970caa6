/*
 * A singleton over the application context that returns one IPv4 address as text. getIpAddress
 * tries the Wi-Fi connection first and falls back to scanning network interfaces. It returns an
 * empty string when neither step finds an address.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 本机 IP 地址，显示给 PC 端用户连接用。
 */
public class NetworkUtil {
    private static NetworkUtil instance;
    private final Context context;

    private NetworkUtil(Context context) {
        this.context = context;
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so an Activity passed in is not retained by
            // the singleton.
            instance = new NetworkUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The Wi-Fi address when Wi-Fi is connected, else the first IPv4 address of an interface that
     * is up and not loopback (hotspot, ethernet), else an empty string.
     */
    public String getIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // An address of 0 means Wi-Fi is enabled but not connected, so the code falls through
            // to the interface scan.
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                // WifiInfo keeps the address little-endian: the lowest byte is the first part.
                int ip = wifiInfo.getIpAddress();
                // Masking with 0xff after each shift removes sign extension, so a byte above 127
                // prints as a value from 128 to 255 instead of a negative number.
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null. Otherwise the first matching address in
            // enumeration order is returned.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The exception is only printed, and the method then returns the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
