/*
 * Reads the install channel number from the manifest meta-data and the Android device id. Missing
 * values become 0 or an empty string instead of errors.
 */
package com.ll.fishreader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device id and the install channel.
 */
public class DeviceUtils {
    /** Manifest meta-data holding the install channel number. */
    private static final String CHANNEL_META = "CHANNEL";

    /** The channel number from the manifest meta-data, 0 when absent. */
    public static int getChannelCode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; Bundle.getInt
            // covers a missing key with the default 0.
            return info.metaData == null ? 0 : info.metaData.getInt(CHANNEL_META, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns the same channel number as getChannelCode, not a value derived from the device.
     */
    public static int getDeviceCode(Context context) { return getChannelCode(context); }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null is turned into an empty string, so callers never receive null.
        return id == null ? "" : id;
    }
}
