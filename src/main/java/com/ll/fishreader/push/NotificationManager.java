/*
 * Wraps PushGuideHelper.showGuide so the listener runs in both outcomes. When no guide is shown it
 * is called at once with a null dialog; otherwise the guide calls it on closing.
 */
package com.ll.fishreader.push;

import android.app.Activity;
import android.content.DialogInterface;

import com.ll.fishreader.push.guide.PushGuideHelper;

/**
 * Notification guide with a dismiss callback that is always called, also when no guide shows.
 */
public class NotificationManager {

    public static void showNotificationGuide(Activity activity, DialogInterface.OnDismissListener listener,
                                             String page, int from) {
        if (PushGuideHelper.showGuide(activity, listener, page) && listener != null) {
            listener.onDismiss(null);
        }
    }
}
