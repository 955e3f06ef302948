/*
 * Forwards SDK setup to AdManagerHolder.init with the given context and does nothing else.
 */
package com.ll.fishreader.pangolin.init;

import android.content.Context;

import com.ll.fishreader.pangolin.sdk.AdManagerHolder;

/**
 * 广告 SDK 初始化
 */
public class AdSdkInitializer {
    public static void init(Context context) {
        AdManagerHolder.init(context);
    }
}
