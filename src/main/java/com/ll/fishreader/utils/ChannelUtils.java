package com.ll.fishreader.utils;

import android.content.Context;

/**
 * Another name of {@link DeviceUtils#getChannelCode}.
 */
public class ChannelUtils {
    public static int getChannelId(Context context) { return DeviceUtils.getChannelCode(context); }
}
