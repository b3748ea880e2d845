/*
 * Provides device and network information helpers. getNetStatus and isNetOK read the active
 * network from ConnectivityManager. getAppUUID and getMAC compute a value once and store it in the
 * private preferences file "file_device_save", each under its own key, so later calls return the
 * stored string. getIPAddress checks the mobile network before Wi-Fi. Private helpers walk the
 * NetworkInterface list or read files under /sys/class/net.
 */
package com.velvibex.baselib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.UUID;

public class NetU {

    /**
     * True whenever getNetStatus reports any network type, that is, an active network that is both
     * available and connected.
     */
    public static boolean isNetOK(Context context) {
        return getNetStatus(context) != -1;
    }

    /**
     * 获取网络状态
     *
     * @param context 上下文
     * @return 返回-1代表未网络通信, 如果有网络返回类型可参考: {@link ConnectivityManager}
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        // The result is a ConnectivityManager TYPE_* value, e.g. TYPE_MOBILE (0) or TYPE_WIFI (1).
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()
                ? networkInfo.getType() : -1;
    }

    /**
     * One preferences file holds both the UUID and the MAC cache.
     */
    private static final String SP_FILE_NAME = "file_device_save";
    private static final String SP_KEY_UUID = "key_uuid";

    /**
     * 获取app uuid
     *
     * @param context 上下文
     */
    public static String getAppUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(SP_KEY_UUID, null);
        // Runs only when nothing is stored; after that the stored UUID is returned unchanged.
        if (uuid == null) {
            LogCatU.i("[androidgetid]getAppUUID new  A I D");
            String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (StringU.isNotNullOrEmpty(ANDROID_ID)) {
                // A name-based (version 3) UUID, so the same ANDROID_ID always yields the same
                // UUID, even after the stored value is cleared; the random fallback differs on
                // each regeneration.
                uuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                uuid = UUID.randomUUID().toString();
            }
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the next call in this process sees the value.
            sp.edit().putString(SP_KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Returns null when the service is missing or neither network is connected; when both are
     * connected the mobile branch wins.
     */
    public static String getIPAddress(Context context) {
        NetworkInfo info = null;

        String ipAddress = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                ipAddress = getLocalIpAddress();
                System.out.println("本地ip-----" + ipAddress);
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    // The Wi-Fi IPv4 address arrives as an int with its first octet in the lowest
                    // byte, which intToIp unpacks.
                    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    //这里就是需要的ip
                    ipAddress = intToIp(wifiinfo.getIpAddress());
                }
            }
        }

        return ipAddress;
    }

    /**
     * 如果是Mobile获取方法
     *
     * @return 存在非回环IPv4地址时为空字符串, 否则为null
     */

    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Stops at the first non-loopback IPv4 address on any interface.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return "";
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localip", ex.toString());
        }
        return null;
    }

    //将int类型的ipAddress转成ip地址字符串

    private static String intToIp(int i) {
        // Reads bytes lowest first: 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    private static final String SP_KEY_MAC = "key_mac";

    /**
     * 获取app 放缓存
     *
     * @param context 上下文
     * @return mac地址, 获取失败时为 02:00:00:00:00:00
     */
    public static String getMAC(Context context) {
        // The first call stores whatever it finds, including the fallback, so the interface lookup
        // is not retried on later calls.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String mac = sp.getString(SP_KEY_MAC, null);
        if (mac == null) {
            mac = getMacHardwareAddress();
            if (StringU.isNullOrEmpty(mac)) {
                mac = "02:00:00:00:00:00";
            }
            sp.edit().putString(SP_KEY_MAC, mac).apply();
        }
        return mac;
    }

    /**
     * 获取设备的硬件地址即物理地址
     *
     * @return mac
     */
    private static String getMacHardwareAddress() {
        // The first interface in enumeration order that has a non-empty hardware address supplies
        // the result; failing to list interfaces returns null.
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (interfaces == null) {
            return null;
        }

        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            try {
                byte[] macHardwareAddress = nif.getHardwareAddress();
                String res = bytesToString(macHardwareAddress);
                if (res != null) {
                    return res;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 转为MAC
     *
     * @param bytes Byte数组
     * @return bytes为空或者长度为0都不拼接
     */
    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // %02X prints a Byte as two uppercase hex digits treated as unsigned, so {0x02, 0xAB}
            // becomes "02:AB:".
            ret.append(String.format("%02X:", aByte));
        }
        // Removes the trailing colon; bytes is non-empty here, so there is always one to remove.
        if (ret.length() > 0) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    /**
     * 获取Mac地址
     *
     * @param context 上下文
     * @return 可能为空
     */
    @SuppressLint("MissingPermission")
    private static String getMacAddress(Context context) {
        // Takes the first line printed by a shell "cat" of the wlan0 address. If that gives
        // nothing, it reads the eth0 address file, uppercases it and keeps its first 17
        // characters, the length of "XX:XX:XX:XX:XX:XX".
        String mac = "";
        try {
            Process pro = Runtime.getRuntime().exec("cat /sys/class/net/" + "wlan0" + "/address");
            InputStreamReader ir = new InputStreamReader(pro.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String imac = "";
            // Keeps only the first line read, then breaks.
            for (; imac != null; ) {
                imac = input.readLine();
                if (imac != null) {
                    mac = imac.trim();
                    break;
                }
            }
            input.close();
            pro.destroy();
        } catch (Exception e) {
            LogU.e("----->NetInfoManagergetMacAddress:" + e.toString());
        }

        if (mac == null || "".equals(mac)) {
            try {
                // A file shorter than 17 characters makes substring throw; the catch leaves mac as
                // "".
                mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                LogU.e("----->NetInfoManagergetMacAddress:" + e.toString());
            }

        }
        return mac;
    }

    private static String getMacAddress0(Context context) {
        // Returns "" when ACCESS_WIFI_STATE is not granted or when the lookup throws.
        if (isAccessWifiStateAuthorized(context)) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                return wifiInfo.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Check ACCESS_WIFI_STATE Permission
     *
     * @return true if permission is granted, false otherwise.
     */
    private static boolean isAccessWifiStateAuthorized(Context context) {
        if (PackageManager.PERMISSION_GRANTED == context
                .checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) {
            return true;
        }
        return false;
    }

    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reads 4096-character chunks until read returns -1, so the file can be of any length.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }


    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        LogCatU.i("[androidgetid]get A I D");
        String id = Settings.System
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ID is returned as "" so callers never receive null.
        if (id == null) {
            id = "";
        }
        return id;
    }
}
