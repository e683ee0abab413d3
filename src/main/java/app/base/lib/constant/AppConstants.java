package app.base.lib.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.base.application.BaseApp;
import com.android.base.helper.Pref;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备与渠道常量，进程启动后读取一次
 */
public class AppConstants {

    /**
     * ANDROID_ID; without one, a random id made once and kept in Pref "device_id".
     */
    public static String DEVICE_ID = readDeviceId();

    /**
     * Channel of the installed build: manifest meta-data "CHANNEL" ("" when absent).
     */
    public static String CHANNEL = readChannel();

    /**
     * Channel of the first install, kept in Pref "install_channel" so updates do not change it.
     */
    public static String INSTALL_CHANNEL = readInstallChannel();

    /**
     * MAC address of wlan0, "" when the system does not expose it.
     */
    public static String MAC_ADDRESS = readMacAddress();

    private static String readDeviceId() {
        Context context = BaseApp.instance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        id = Pref.getString("device_id", "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            Pref.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String readChannel() {
        Context context = BaseApp.instance();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String readInstallChannel() {
        String channel = Pref.getString("install_channel", null);
        if (channel == null) {
            channel = CHANNEL;
            Pref.edit().putString("install_channel", channel).apply();
        }
        return channel;
    }

    private static String readMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
