/*
 * Returns the Android release string and the device model from android.os.Build, unchanged.
 */
package b2b.wine9.com.wineb2b.util;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * For example "6.0.1".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
